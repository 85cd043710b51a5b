/*
 * Shows the guide's device list from the local DeviceTable and lets the user add, open or delete
 * devices. A loader feeds a cursor to DeviceAdapter, which tags each row view with its Device. A
 * tap opens that Device in the guide's settings screen. A long press asks for confirmation and
 * then runs DeleteDeviceRunnable, which stores the chosen Device in the device field before
 * sending the DELETE. The Volley callbacks here read that field: success removes the local row,
 * and failure shows a toast. The two bottom buttons add a new device or move to the next guide
 * page.
 */
package app.guide.ui;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.callback.IntListener;
import app.callback.Tag;
import app.database.DeviceTable;
import app.device.Device;
import app.network.CloudRequestManager;
import app.picker.DialogUtils;
import app.util.CommonUtils;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import org.json.JSONObject;

public class DevicesFragment extends Fragment implements Tag, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor>, Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {

    public ListView listView;
    public DeviceAdapter adapter;
    /**
     * Set only when the attached activity implements IntListener; otherwise it stays null.
     */
    public IntListener host;

    /**
     * Device picked for deletion. DeleteDeviceRunnable writes it through setDevice and onResponse
     * reads it, so it must be set before the DELETE is sent.
     */
    public Device device;

        /**
         * Static accessor that DeleteDeviceRunnable uses to read the pending device when building
         * the URL.
         */
        public static Device getDevice(DevicesFragment fragment) {
            return fragment.device;
        }

        /**
         * Returns the same Device it stores, so a caller can assign it and use it in one
         * expression.
         */
        public static Device setDevice(DevicesFragment fragment, Device device) {
            fragment.device = device;
            return device;
        }

        @Override
        public void U() {
            super.U();
            // Passes ID 0 and this fragment as the callbacks. onCreateLoader ignores the ID, so
            // the resulting loader reads DeviceTable.
            u().a(0, null, this);
        }


        @Override
        public void onClick(View view) {
            // Both branches cast the host to ActivityApplicationGuide, so this fragment must live
            // in that activity or a ClassCastException is thrown.
            switch (view.getId()) {
                case R.id.leftButton:{
                    ((ActivityApplicationGuide) h()).showDeviceSettings(new Device());
                    break;
                }

                case R.id.rightButton: {
                    ((ActivityApplicationGuide) h()).showNextPage();
                    break;
                }

            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int ID, Bundle bundle) {
            // Ignores the ID and the bundle; every loader this fragment creates reads DeviceTable.
            return DeviceTable.createLoader(h());
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The toast depends on how far the failure got. With no network response, or any
            // status other than 401, it shows cannotDeleteDevice. A 401 with no body shows
            // adminPrivilegesRequired.
            NetworkResponse response = volleyError.networkResponse;
            if (response != null) {
                if (response.statusCode == 401) {
                    byte[] rawResponse = response.data;
                    if (rawResponse != null) {
                        // A 401 that has a body is decoded as Latin-1 and shows
                        // adminPrivilegesRequired only when parseErrorCode returns 2; any other
                        // code shows no toast at all.
                        if (CloudRequestManager.parseErrorCode(CommonUtils.bytesToLatin1String(rawResponse)) == 2) {
                            Toast.makeText(h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(h(), R.string.cannotDeleteDevice, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(h(), R.string.cannotDeleteDevice, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long ID) {
            // The tag was set by DeviceAdapter when it bound the row, so it is the Device for the
            // clicked position.
            openDevice((Device) view.getTag());
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long ID) {
            // The prompt is filled with the row's displayed label. The DeleteDeviceRunnable is
            // handed to the confirm dialog, and the DELETE is sent only when that runnable runs.
            DialogUtils.showConfirmDialog(h(), a(R.string.confirm_delete_device, ((TextView) view.findViewById(R.id.itemText)).getText()), null, new DeleteDeviceRunnable(this, view, this));
            // Returning true consumes the long press, so the tap handler does not also open the
            // device.
            return true;
        }

        @Override
        public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
            View fragmentView;
            // The enableWhite preference picks the white layout or the default one; both must
            // provide every ID looked up below.
            if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
                fragmentView = layoutInflater.inflate(R.layout.white_fragment_room_edit_guide, viewGroup, false);
            }
            else {
                fragmentView = layoutInflater.inflate(R.layout.fragment_room_edit_guide, viewGroup, false);
            }

            // The layout is shared with the room list, so its room-named views are reused here and
            // the empty text is replaced with noDevices.
            TextView emptyText = (TextView) fragmentView.findViewById(R.id.roomEmptyView);

            emptyText.setText(R.string.noDevices);
            listView = (ListView) fragmentView.findViewById(R.id.roomList);
            // The same view serves as the list's empty view, shown while the cursor has no rows.
            listView.setEmptyView(fragmentView.findViewById(R.id.roomEmptyView));
            listView.setOnItemLongClickListener(this);
            listView.setOnItemClickListener(this);
            // The adapter starts with no cursor; the loader callback supplies one later.
            adapter = new DeviceAdapter(h(), null, false);
            listView.setAdapter(adapter);

            fragmentView.findViewById(R.id.leftButton).setOnClickListener(this);
            fragmentView.findViewById(R.id.rightButton).setOnClickListener(this);
            TextView leftTextView = (TextView) fragmentView.findViewById(R.id.leftButtonText);
            // The left button is labelled addElements and, through onClick, opens settings for a
            // new device.
            leftTextView.setText(a(R.string.addElements));

            ((TextView) fragmentView.findViewById(R.id.titleFromGuideText)).setText(a(R.string.devices));

            return fragmentView;
        }
        @Override
        public void a(Activity activity) {
            super.a(activity);
            if (activity instanceof IntListener) {
                host = (IntListener)activity;
            }
        }
        @Override
        public void onResponse(JSONObject response) {
            // Uses the device stored by DeleteDeviceRunnable to remove the matching local row; the
            // JSON body itself is not read.
            DeviceTable.deleteByServerId(this.device.deviceNumber);
        }

        @Override
        public void a(Loader<Cursor> loader, Cursor cursor) {
            // Each cursor the loader delivers goes to the adapter, whose bind method below turns
            // rows into labelled, tagged views.
            adapter.b(cursor);
        }

        /**
         * Called by onItemClick; opening an existing device differs from the add button only in
         * passing that Device instead of a new one.
         */
        public final void openDevice(Device device) {
            ((ActivityApplicationGuide) h()).showDeviceSettings(device);
        }

        @Override
        public void a(Loader<Cursor> loader) {
        }

        /**
         * Maps DeviceTable cursor rows to list items. One method inflates a themed row view, and
         * the other fills it and tags it with the Device that the click and delete handlers read
         * back.
         */
        class DeviceAdapter extends CursorAdapter {
            public LayoutInflater inflater;

            public DeviceAdapter(Context context, Cursor arg2, boolean arg3) {
                super(context, arg2, arg3);
                inflater = LayoutInflater.from(context);
            }

            @Override
            public void a(View view, Context context, Cursor cursor) {
                Device device = DeviceTable.fromCursor(cursor);
                ((TextView) view.findViewById(R.id.itemText)).setText(device.label);
                // This tag is the only link from a row view back to its Device; onItemClick and
                // DeleteDeviceRunnable both depend on it.
                view.setTag(device);
            }

            @Override
            public View b(Context context, Cursor cursor, ViewGroup viewGroup) {
                View newView;
                // Reads the same enableWhite preference as the fragment layout, so the rows match
                // the list theme.
                if(Preferences.INSTANCE.readBoolean( DevicesFragment.this.a( R.string.enableWhite ) )) {
                    newView = inflater.inflate(R.layout.white_item_menu, viewGroup, false);
                }else{
                    newView = inflater.inflate(R.layout.item_menu, viewGroup, false);
                }

                return newView;
            }
        }
}
