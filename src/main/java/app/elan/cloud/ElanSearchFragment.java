/*
 * Lists devices reported by a search and lets the user pick one to save. Restarting a search
 * clears the MAC-keyed map and the adapter under one lock, re-registers searchReceiver for three
 * local broadcast actions and posts delayed runnables; addElanItem then adds each new device once.
 * Tapping a row either saves the device straight away, using the id and name from its update
 * record, or, when that id is negative, opens a dialog asking for address and credentials. The
 * fromGuide and fromAppUpdate arguments decide which controls are shown and which screen follows a
 * save or a back press.
 */
package app.elan.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import cz.dratemex.ihcmarf.network.SearchService;

import app.callback.IntListener;
import app.database.ElanDao;
import app.device.Device2;
import app.network.CloudRequestManager;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.TextFormatter;

import java.util.HashMap;

import org.json.JSONObject;

public class ElanSearchFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Assigned only when the attaching activity is an IntListener; view creation calls it with
     * R.string.back when the fragment was not opened from the guide.
     */
    public IntListener.ChildIntListener callbacks;

    /**
     * Keyed by MAC address, so repeated results for one device produce a single row; it is cleared
     * together with the adapter.
     */
    public HashMap<String, ElanItem> itemsByKey;
    public ElanListAdapter adapter;
    public View headerView;
    public boolean whiteTheme = false;
    /**
     * Guards itemsByKey and adapter together so the duplicate check and add in addElanItem cannot
     * interleave with the clear in clearResults.
     */
    public final Object lock = new Object();

    public boolean fromGuide = false;
    public boolean fromAppUpdate = false;

    /**
     * Built with this fragment; registerSearchReceiver registers it and setSearching unregisters
     * it.
     */
    public BroadcastReceiver searchReceiver = new SearchResultReceiver(this);

    /**
     * These static forwarders take the fragment as an argument and expose its fields and methods
     * to code that holds only a reference to it.
     */
    public static void addSearchResult(ElanSearchFragment fragment, Device2 elan, Device2.DeviceUpdate source){
        fragment.addElanItem(elan, source);
    }

    public static boolean isFromGuide(ElanSearchFragment fragment){
        return fragment.fromGuide;
    }

    public static boolean isFromAppUpdate(ElanSearchFragment fragment){
        return fragment.fromAppUpdate;
    }

    public static View getHeaderView(ElanSearchFragment fragment){
        return fragment.headerView;
    }

    public static void updateLabel(ElanSearchFragment fragment, Device2 elan){
        fragment.fetchElanLabel(elan);
    }

    @Override
    public void a(Activity activity){
        super.a(activity);

        if (activity instanceof IntListener) {
            callbacks = (IntListener.ChildIntListener) activity;
        }
    }

    @Override
    public void c(Bundle savedInstanceState){
        super.c(savedInstanceState);

        if(m() != null){
            // Each flag is read only when its key is present, so without arguments both stay false
            // and a save leads to the ActivityElan home screen.
            if(m().containsKey("fromGuide"))
                fromGuide = m().getBoolean("fromGuide");
            if(m().containsKey("fromAppUpdate"))
                fromAppUpdate = m().getBoolean("fromAppUpdate", false);
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // The theme is chosen once here; whiteTheme then also picks the dialog style, dialog
        // layout and back arrow, while list rows re-read the preference themselves.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View root = inflater.inflate(whiteTheme ? R.layout.white_frag_elan_search :  R.layout.frag_elan_search, container, false);

        itemsByKey = new HashMap<String, ElanItem>();
        adapter = new ElanListAdapter(h());

        headerView = root.findViewById(R.id.search_header);
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        listView.setEmptyView(root.findViewById(R.id.cameraEmptyView));
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // In guide mode the normal refresh control is hidden and refreshFromGuide shown instead;
        // onClick treats both ids the same.
        if(fromGuide){
            root.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            root.findViewById(R.id.refresh).setVisibility(View.GONE);
            root.findViewById(R.id.refreshFromGuide).setVisibility(View.VISIBLE);
            root.findViewById(R.id.refreshFromGuide).setOnClickListener(this);
        }else{
            callbacks.onIntValue(R.string.back);
        }

        // Registered in both modes, so the listener is in place even while the control is hidden.
        root.findViewById(R.id.refresh).setOnClickListener(this);

        return root;
    }

    // Clears the results and starts a new search
    @Override
    public void U(){
        super.U();

        clearResults();
        setSearching(true);
        registerSearchReceiver();
    }

    // Clears the results and stops the search service
    @Override
    public void T(){
        super.T();

        clearResults();
        setSearching(false);
    }

    /**
     * Both branches first unregister the receiver; active true posts StopSearchRunnable to run
     * after one second, active false stops SearchService at once.
     */
    public final void setSearching(boolean active){
        android.support.v4.content.LocalBroadcastManager.a(h()).a(searchReceiver);
        if(active){
            new Handler().postDelayed(new StopSearchRunnable(this), 1000L);
        }else {
            h().stopService(new Intent(h(), SearchService.class));
        }
    }

    public final void clearResults(){
        synchronized (lock){
            itemsByKey.clear();
            adapter.clear();
        }
    }

    public final void registerSearchReceiver(){
        // The filter accepts three actions: a single result, search end and search start.
        IntentFilter filter = new IntentFilter("elan_searched");
        filter.addAction("elan_searched_end");
        filter.addAction("elan_searched_start");
        android.support.v4.content.LocalBroadcastManager.a(h()).a(searchReceiver, filter);
        // StartSearchRunnable runs after the same 1000 ms delay as the one posted by
        // setSearching(true); callers run clearResults, setSearching(true), then this method.
        new Handler().postDelayed(new StartSearchRunnable(this), 1000L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views but adapter indices do not: with one header,
        // tapping position 3 reads adapter item 2.
        ElanItem item = adapter.getItem(position - ((ListView) parent).getHeaderViewsCount());
        // The stored row id comes from the update record; a negative id sends the user to the
        // credentials dialog, otherwise the record's name becomes the label and the device is
        // saved.
        item.elan.rowId = item.source.getId();

        if(item.elan.rowId < 0){
                showElanDialog(item.elan);
        }else {
            item.elan.label = item.source.getName();
            ElanDao.save(item.elan);

            // Navigation precedence is guide first, then app update, otherwise the ActivityElan
            // home screen.
            if(fromGuide) {
                ((ActivityApplicationGuide) h()).showRoomListFragment();
            }else if(fromAppUpdate){
                ((ActivityAppUpdate) h()).exitFragment();
            }else {
                ((ActivityElan) h()).showHomeFragment(false);
            }

        }


    }

    public final void showElanDialog(Device2 elan){
        final Context context = h();
        final Dialog dialog = new Dialog(context,  whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);
        // Neither outside touches nor the back key dismiss this dialog, so only its own control
        // listeners close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(!whiteTheme) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        dialog.setContentView(whiteTheme ? R.layout.white_frag_add_elan_search : R.layout.frag_add_elan_search);

        // On tablets the width of mainLayout inside the content's first child is adjusted through
        // Application.setChildWidth.
        if (Application.isTablet()) {
            ViewGroup container = (ViewGroup) dialog.findViewById(android.R.id.content);
            Application.setChildWidth((ViewGroup) container.getChildAt(0), R.id.mainLayout);
        }

        final EditText ipField = dialog.findViewById(R.id.ipName);
        final EditText usernameField = dialog.findViewById(R.id.username);
        final TextInputEditText passwordField = dialog.findViewById(R.id.password);

        setControlBoxLeft(dialog, R.string.back);

        // The keyboard request is posted 50 ms later on the ip field's queue so it runs after the
        // dialog has been shown.
        ipField.postDelayed(new ShowKeyboardRunnable(this, ipField), 50L);

        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        ((View) dialog.findViewById(R.id.controlBoxLeft)).setOnClickListener(new DismissClickListener(this, dialog));

        View save = dialog.findViewById(R.id.save);
        // ElanSaveListener receives the three input fields, the device and the dialog.
        save.setOnClickListener(new ElanSaveListener(this, ipField, usernameField, passwordField, elan, dialog));

        dialog.show();
    }

    public final void fetchElanLabel(Device2 elan){
        try {
            JSONObject jo = new JSONObject();
            jo.put("ELAN label", elan.label);

            String url = "http://" + elan.ip + ":" + elan.port + "/api/configuration/label";

            CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, jo, url, new ElanLabelListener(this), new ElanErrorListener(this), null);

        }catch (Exception e){
            e.printStackTrace();

            // Any exception while building or sending the request is logged, and the toast is
            // shown only when h() returns non-null.
            if(h() != null){
                Toast.makeText(Application.getInstance(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Both refresh ids run the same clear, setSearching(true), register sequence as U.
            case R.id.refresh:
            case R.id.refreshFromGuide:
                clearResults();
                setSearching(true);
                registerSearchReceiver();
                break;

            // For the fragment's own back control, app-update mode exits that fragment; otherwise
            // the ActivityElan home screen is shown.
            case R.id.controlBoxLeft:
                if(fromAppUpdate) {
                    ((ActivityAppUpdate) h()).exitFragment();
                }else {
                    ((ActivityElan) h()).showHomeFragment(false);
                }
                break;
        }
    }

    /**
     * Sets the label text and the theme's arrow image, and makes this fragment the click listener;
     * showElanDialog overrides that listener afterwards.
     */
    public final void setControlBoxLeft(Dialog dialog, int textRes) {
        final TextView back = (TextView) dialog.findViewById(R.id.controlBoxLeftText);
        back.setText(a(textRes));

        final ImageView backArrow = (ImageView) dialog.findViewById(R.id.controlBoxLeftImage);
        backArrow.setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        dialog.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Only the first result per MAC is kept; later results for the same MAC, even with a different
     * update state, are ignored until clearResults.
     */
    public final void addElanItem(Device2 elan, Device2.DeviceUpdate source){
        synchronized (lock){
            if(!itemsByKey.containsKey(elan.mac)){
                ElanItem item = new ElanItem(elan, source);
                itemsByKey.put(elan.mac, item);
                adapter.add(item);
            }
        }
    }

    /**
     * Pairs a found device with its update record, which supplies the state, id and name used for
     * display and saving.
     */
    static class ElanItem{
        public Device2 elan;
        public Device2.DeviceUpdate source;

        public ElanItem(Device2 elan, Device2.DeviceUpdate source){
            this.elan = elan;
            this.source = source;
        }
    }

    class ElanListAdapter extends ArrayAdapter<ElanItem> {
        public LayoutInflater inflater;

        public ElanListAdapter(Context context) {
            // No row layout id is passed because getView inflates its own theme-specific layouts.
            super(context, -1);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when none is recycled; the holder kept in the tag lets later
            // binds skip findViewById.
            if (convertView == null) {
                if(Preferences.INSTANCE.readBoolean(ElanSearchFragment.this.a(R.string.enableWhite))) {
                    convertView = inflater.inflate(R.layout.white_item_elan_search, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.item_elan_search, parent, false);
                }

                ItemViewHolder holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.elan_image);
                holder.text = (TextView) convertView.findViewById(R.id.elan_text);
                convertView.setTag(holder);
            }

            ElanItem item = getItem(position);

            ItemViewHolder tag = (ItemViewHolder) convertView.getTag();
            // Both the icon and the message resource are chosen from the record's state through
            // ResourceMapper.
            tag.icon.setImageResource(ResourceMapper.getElanIconRes(item.source.getState()));

            String message = ElanSearchFragment.this.a(ResourceMapper.getElanMessageRes(item.source.getState()));

            // Text between the ## markers is enlarged 1.5 times: an updated device named Hall
            // shows "Hall - <ip>" large above the message, newest shows the ip only and saved
            // shows the name only.
            switch(item.source.getState()) {
                case newest:
                    tag.text.setText(TextFormatter.styleBetweenMarkers("##" + item.elan.ip + "##\n" + message, "##", new RelativeSizeSpan(1.5f)));
                    break;
                case saved:
                    tag.text.setText(TextFormatter.styleBetweenMarkers("##" + item.source.getName() + "##\n" + message, "##", new RelativeSizeSpan(1.5f)));
                    break;
                case updated:
                    tag.text.setText(TextFormatter.styleBetweenMarkers("##" + item.source.getName() + " - " + item.elan.ip + "##\n" + message, "##", new RelativeSizeSpan(1.5f)));
                    break;
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows in the saved state are disabled, so onItemClick is not called for them.
            return getItem(position).source.getState() != Device2.UpdateState.saved;
        }
    }

    /**
     * Caches a row's icon and text views in the row's tag.
     */
    static class ItemViewHolder {
        public ImageView icon;
        public TextView text;
    }
}
