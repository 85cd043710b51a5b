/*
 * Shows a two-group expandable settings screen for weather sources: group 0 edits an
 * OpenWeatherMap latitude, longitude and Elan host, and group 1 edits a giom 3000 host, port and
 * Elan host. onResume copies saved preferences into the two shared WeatherData holders. The
 * adapter's child views display those holders and hand their fields to save and picker listeners.
 * The choose button sends a JSON request to the Elan host of the expanded group. postSettings
 * builds a body from a holder and sends it to a given URL.
 */
package cz.dratemex.ihcmarf.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;

import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.device.WeatherData;
import app.network.CloudRequestManager;
import app.weather.GiomErrorListener;
import app.weather.GiomPickerClickListener;
import app.weather.GiomResponseListener;
import app.weather.LatLonErrorListener;
import app.weather.OpenWeatherErrorListener;
import app.weather.OpenWeatherResponseListener;
import app.weather.ElanPickerClickListener;
import app.weather.RefreshResponseListener;
import app.weather.SaveIpClickListener;
import app.weather.SaveLocationClickListener;
import app.weather.WeatherGroupCollapseListener;
import app.weather.WeatherGroupExpandListener;

import org.json.JSONObject;

public class ActivityWeatherSettings extends ServiceAwareActivity {

    public ExpandableListView expandableList;
    public WeatherGroupAdapter adapter;

    /**
     * Holder for group 0, created in onResume or getChildView: icon carries the latitude text,
     * description the longitude text and timezone the Elan host.
     */
    public WeatherData openWeather;
    /**
     * Holder for group 1: unit carries the host, code the port and timezone the Elan host.
     */
    public WeatherData giom;

    /**
     * Index of the chosen group, -1 for none. This class never assigns it; onClick acts only when
     * it is 0 or 1 and that group is expanded.
     */
    public int selectedGroup = -1;
    public boolean unusedFlag = false;
    public String weatherUrl = "";

    /**
     * Read once in onCreate; selects the white or default layouts and drawables in both the
     * activity and the adapter.
     */
    public boolean whiteTheme = false;

    /**
     * Starts RequestService with the weather request type and shows a short toast; startService
     * returns before the service has handled it.
     */
    public void requestWeather() {
        Intent intent = new Intent(this, RequestService.class);
        intent.putExtra("requestType", RequestService.RequestType.weather);
        startService(intent);
        Toast.makeText(this, R.string.used, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // controlBoxLeft closes the screen; choose queries the Elan host of the selected, expanded
        // group.
        switch (view.getId()) {
            case R.id.controlBoxLeft:
                finish();
                break;

            case R.id.choose:

                // A group can only be expanded after getChildView has drawn it, and getChildView
                // creates openWeather if it is null, so the holder exists here.
                if (selectedGroup != -1 && expandableList.isGroupExpanded(selectedGroup) && selectedGroup == 0) {
                    weatherUrl = "http://" + openWeather.timezone + "/api/weather";
                    CloudRequestManager.INSTANCE.sendJsonRequest(3, null, weatherUrl,
                            new OpenWeatherResponseListener(this),
                            new OpenWeatherErrorListener(this), null);
                }

                // Same path for the giom group, using the giom holder's Elan host and the giom
                // listeners.
                if (selectedGroup != -1 && expandableList.isGroupExpanded(selectedGroup) && selectedGroup == 1) {
                    weatherUrl = "http://" + giom.timezone + "/api/weather";
                    CloudRequestManager.INSTANCE.sendJsonRequest(3, null, weatherUrl,
                            new GiomResponseListener(this),
                            new GiomErrorListener(this),
                            null);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        // The theme must be known before setContentView, because it picks which layout to inflate.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_weather_settings : R.layout.activity_weather_settings);

        this.expandableList = findViewById(R.id.list);
        this.expandableList.setEmptyView(findViewById(R.id.roomEmptyView));
        this.expandableList.setChildDivider(getResources().getDrawable(android.R.color.black));
        this.expandableList.setDividerHeight(0);
        // Expand and collapse events go to listeners built with this activity.
        this.expandableList.setOnGroupExpandListener(new WeatherGroupExpandListener(this));
        this.expandableList.setOnGroupCollapseListener(new WeatherGroupCollapseListener(this));
        this.adapter = new WeatherGroupAdapter(this);
        this.expandableList.setAdapter(this.adapter);
        findViewById(R.id.choose).setOnClickListener(this);
        setBackButton(R.string.back);

        // On tablets the root content's first child is passed to setChildWidth together with
        // mainLayout.
        if (Application.isTablet()) {
            Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
        // OpenWeather is filled only when lat, lon and its Elan host are all saved. Otherwise it
        // keeps earlier values or stays null. source is set only on creation and is the key that
        // postSettings switches on.
        if (!Preferences.INSTANCE.readString("lat").isEmpty() &&
                !Preferences.INSTANCE.readString("lon").isEmpty() &&
                !Preferences.INSTANCE.readString("openWeatherMapElan").isEmpty()) {

            if (openWeather == null) {
                openWeather = new WeatherData();
                openWeather.source = "api.openweathermap.org";
            }
            openWeather.icon = Preferences.INSTANCE.readString("lat");
            openWeather.description = Preferences.INSTANCE.readString("lon");
            openWeather.timezone = Preferences.INSTANCE.readString("openWeatherMapElan");
        }

        // giom is filled only when both the address and its Elan host are saved.
        if (!Preferences.INSTANCE.readString("ipaddress").isEmpty() && !Preferences.INSTANCE.readString("giomElan").isEmpty()) {
            if (giom == null) {
                giom = new WeatherData();
                giom.source = "giom 3000";
            }

            // ipaddress is stored as host:port and split at the last colon, so "abc:8080" gives
            // unit "abc" and code 8080. A value without a colon, or with a non-numeric port,
            // throws here.
            String ip = Preferences.INSTANCE.readString("ipaddress");
            giom.unit = ip.substring(0, ip.lastIndexOf(":"));
            giom.code = Integer.parseInt(ip.substring(ip.lastIndexOf(":") + 1, ip.length()));

            giom.timezone = Preferences.INSTANCE.readString("giomElan");
        }
    }

    /**
     * Builds a body chosen by source, which must equal one of the source strings set in onResume.
     * It then sends the body to url with RefreshResponseListener and LatLonErrorListener. An
     * unknown source leaves json null, so nothing is sent.
     */
    public void postSettings(String source, String url) {
        JSONObject json = null;
        switch (source) {
            case "api.openweathermap.org": {
                json = new JSONObject();
                JSONObject coordinates = new JSONObject();
                try {
                    // The coordinate text is parsed to doubles, so "50.08" becomes 50.08. If
                    // either parse throws, the exception is printed and coordinates is never
                    // attached, yet json is still sent below.
                    coordinates.put("lat", Double.parseDouble(openWeather.icon));
                    coordinates.put("lon", Double.parseDouble(openWeather.description));
                    json.put("coordinates", coordinates);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // The giom body has the keys "IP address" and "port", taken from the holder's unit and
            // code.
            case "giom 3000": {
                json = new JSONObject();
                try {
                    json.put("IP address", giom.unit);
                    json.put("port", giom.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (json != null) {
            Log.e("Weather object", json.toString());
            CloudRequestManager.INSTANCE.sendJsonRequest(1, json, url,
                    new RefreshResponseListener(this),
                    new LatLonErrorListener(this),
                    null);
        }
    }

    /**
     * Two fixed groups with one child each. Group titles come from the weather_settings array, and
     * child views are bound to the activity's shared holders.
     */
    public class WeatherGroupAdapter extends BaseExpandableListAdapter {
        public LayoutInflater inflater;
        public String[] groupTitles;
        public final ActivityWeatherSettings settings = ActivityWeatherSettings.this;

        public WeatherGroupAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.groupTitles = context.getResources().getStringArray(R.array.weather_settings);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup parent) {

            // The child view is inflated fresh on every call and the recycled view is ignored, so
            // each draw rebinds the text from the current holder values.
            if (groupPosition == 0) {
                view = inflater.inflate(whiteTheme ? R.layout.white_weather_openweather_child : R.layout.weather_openweather_child, parent, false);

                final EditText latText = view.findViewById(R.id.latitude);
                final EditText lonText = view.findViewById(R.id.longtitude);
                final TextView elanText = view.findViewById(R.id.selectElan);
                latText.setRawInputType(3);  // 3 = InputType.TYPE_CLASS_PHONE
                lonText.setRawInputType(3);

                // The holder is created on demand so the null checks below work even if onResume
                // found nothing saved.
                if (openWeather == null) openWeather = new WeatherData();
                if (openWeather.icon != null) latText.setText(openWeather.icon);
                if (openWeather.description != null) lonText.setText(openWeather.description);
                if (openWeather.timezone != null) elanText.setText(openWeather.timezone);
                view.findViewById(R.id.findGPS).setVisibility(View.GONE);
                // The picker gets the adapter and the label, so a chosen Elan host can be written
                // back into the label.
                elanText.findViewById(R.id.selectElan).setOnClickListener(new ElanPickerClickListener(this, elanText));
                // The save listener receives the two edit fields and reads their text when
                // clicked.
                view.findViewById(R.id.save).setOnClickListener(new SaveLocationClickListener(this, latText, lonText));

            } else if (groupPosition == 1) {

                view = inflater.inflate(whiteTheme ? R.layout.white_weather_giom_child : R.layout.weather_giom_child, parent, false);

                final EditText ipText = view.findViewById(R.id.ipAddress);
                final EditText portText = view.findViewById(R.id.ipPort);
                final TextView elanText = view.findViewById(R.id.selectElan);
                // The Elan label gets the same raw input type as the coordinate fields.
                elanText.setRawInputType(3);

                if (giom == null) giom = new WeatherData();
                if (giom.unit != null) ipText.setText(giom.unit + "");
                // The port is shown only when positive; a code of 0 or less leaves the field
                // empty.
                if (giom.code > 0) portText.setText(giom.code + "");

                if (giom.timezone != null) elanText.setText(giom.timezone);

                elanText.findViewById(R.id.selectElan).setOnClickListener(new GiomPickerClickListener(this, elanText));
                view.findViewById(R.id.save).setOnClickListener(new SaveIpClickListener(this, ipText, portText));
            }
            return view;
        }

        @Override
        public Object getGroup(int i) {
            return null;
        }

        @Override
        public Object getChild(int i, int j) {
            return null;
        }

        @Override
        public long getChildId(int i, int j) {
            return 0;
        }

        /**
         * Must stay 2 to match the two branches in getChildView and the group indexes onClick
         * tests.
         */
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int i) {
            return 1;
        }

        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses the recycled view, and only its content and styling change. groupTitles is
         * indexed by group, so the array needs at least two entries.
         */
        @Override
        public View getGroupView(final int i, boolean expand, View view, final ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(whiteTheme ? R.layout.white_item_room_group : R.layout.item_room_group, parent, false);
            }
            ((TextView) view.findViewById(R.id.roomItemText)).setText(this.groupTitles[i]);
            // An expanded group shows the left and right edge views, and the top edge view only
            // for the first group.
            if (expand) {
                ((ImageView) view.findViewById(R.id.roomGroupIndicator)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_rozbalena : R.drawable.sipka_rozbalena);
                view.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
                view.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                view.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                if (i == 0) {
                    view.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            } else {
                ((ImageView) view.findViewById(R.id.roomGroupIndicator)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena: R.drawable.sipka_zabalena);
                // A collapsed group hides all three edge views and uses the stripe background.
                view.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
                view.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                view.findViewById(R.id.viewRight).setVisibility(View.GONE);
                view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int j) {
            return false;
        }

    }

}
