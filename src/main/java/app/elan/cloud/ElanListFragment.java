/*
 * Lists the stored ELAN devices from a cursor loader and lets the user select, add, edit, delete,
 * check and download data for them, in either the normal ELAN screen or the application guide. The
 * fromGuide flag comes from the arguments bundle and decides which host activity type the click
 * handlers cast to. It also decides which buttons the view shows and whether leaving the list
 * finishes the host or opens settings. Connection checks started in startElanCheck report back
 * through onDeviceConnected or onDeviceFailed. Each of these clears elanCheckTask and stops the
 * wait session the check opened.
 */
package app.elan.cloud;

import android.support.v4.app.LoaderManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ActionHandler;
import app.callback.IntListener;
import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.SceneTable;
import app.database.TempScheduleTable;
import app.device.Device2;
import app.network.ConnectionMonitor;
import app.picker.DialogUtils;
import app.util.Preferences;
import app.util.SessionManager;
import app.util.TextFormatter;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import java.util.Iterator;
import java.util.List;

public class ElanListFragment extends android.support.v4.app.Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ActionHandler, ConnectionMonitor.ConnectionStateListener
{
    /**
     * Holds the monitor for the running check. It is set only by startElanCheck for a visible
     * device, and both monitor callbacks reset it to null.
     */
    public ConnectionMonitor elanCheckTask;
    public ElanCursorAdapter adapter;
    /**
     * Assigned only when the attached activity implements IntListener. Outside the guide, the
     * view-building method calls it without a null check.
     */
    public IntListener.ChildIntListener callback;
    /**
     * Stays false unless the arguments carry "fromGuide"; while false, the click handlers cast the
     * host to ActivityElan rather than ActivityApplicationGuide.
     */
    public boolean fromGuide = false;

    /**
     * Static accessors let other classes in this package read the flag and start a check without a
     * direct instance call.
     */
    public static boolean isFromGuide(ElanListFragment fragment) {
        return fragment.fromGuide;
    }

    public static void startElanCheckFrom(ElanListFragment fragment, Device2 device) {
        fragment.startElanCheck(device);
    }

    @Override
    public void U() {
        super.U();
        u().a(0, null, this);
    }

    @Override
    public void c(Bundle c) {
        super.c(c);
        //only if called from Application guideFragments
        if (m().containsKey("fromGuide")) {
            fromGuide = m().getBoolean("fromGuide");
        }
    }

    @Override
    public void onDeviceFailed(Device2 device)
    {
        elanCheckTask = null;
        // Marks the unreachable device as not visible and persists that, so its row rebinds with
        // the white icon and an unchecked box.
        device.visible = false;
        ElanDao.updateSelected(device);
        Toast.makeText(Application.getInstance().getApplicationContext(), Application.getStringResource(R.string.elan_not_reacheable), Toast.LENGTH_SHORT).show();
        // The host is an ActivityElan only outside the guide, so the cast is guarded by fromGuide.
        // Setting dataDownloaded lets the controlBoxLeft branch of onClick proceed after a failed
        // check.
        if ((!fromGuide) && (h() != null)) {
            ((ActivityElan)h()).dataDownloaded = true;
        }
        // Closes the session opened in startElanCheck, on failure as on success.
        SessionManager.INSTANCE.stopSession();
    }

    @Override
    public void onDeviceConnected(Device2 device)
    {
        elanCheckTask = null;
        SessionManager.INSTANCE.stopSession();
    }

    @Override
    public void onPendingChanged(List<String> pending)
    {
    }


    /**
     * Caches a row's child views. b stores it as the row view's tag and a reads it back, so a
     * relies on every row having been created by b.
     */
    static class ViewHolder {
        public FrameLayout container;
        public ImageView image;
        public TextView text;
        public CheckBox checkBox;

        public ViewHolder() {}
    }

    /**
     * Built with no cursor; rows appear only after the loader result is handed to it through b.
     */
    class ElanCursorAdapter extends android.support.v4.widget.CursorAdapter {
        public LayoutInflater inflater;
        public final ElanListFragment fragment = ElanListFragment.this;

        public ElanCursorAdapter(Context ctx) {
            super(ctx, null, false);
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public void a(View view, Context context, Cursor cursor) {
            // Reads the current cursor row into a Device2, then fills the cached views from it.
            Device2 device = ElanDao.fromCursor(cursor);
            ViewHolder holder = (ViewHolder) view.getTag();

            // The visible flag drives both the icon and the checkbox, so both always agree for a
            // row.
            holder.image.setImageResource(device.visible ? R.drawable.elan_modry : R.drawable.elan_bily);
            holder.checkBox.setChecked(device.visible);

            holder.text.setText(TextFormatter.styleBetweenMarkers("##" + device.label + "##\n" + device.ip + ":" + device.port, "##", new RelativeSizeSpan(1.5f)));
            // A new listener is attached on every bind because row views are reused for different
            // devices.
            holder.container.setOnClickListener(new ElanCheckClickListener(this, holder, device));
        }

        @Override
        public View b(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view;
            // The enableWhite preference picks the white row layout. Both layouts must contain all
            // four ids looked up below.
            if (Preferences
                    .INSTANCE.readBoolean(ElanListFragment.this.a(R.string.enableWhite))) {
                view = inflater.inflate(R.layout.white_item_elan, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.item_elan, viewGroup, false);
            }
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.elan_image);
            holder.text = (TextView) view.findViewById(R.id.elan_text);
            holder.checkBox = (CheckBox) view.findViewById(R.id.elan_cbx);
            holder.container = (FrameLayout) view.findViewById(R.id.container);
            view.setTag(holder);
            return view;
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return ElanDao.createCursorLoader(h(), false);
    }

    @Override
    public void a(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        adapter.b(data);
    }

    @Override
    public void a(android.support.v4.content.Loader<Cursor> loader) {
        adapter.b(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft: {
                // Leaving the list requires downloaded data, except inside the guide.
                if ((((ActivityElan) h()).dataDownloaded) || (fromGuide)) {
                    // With nothing selected, every table listed here is cleared, by the false
                    // cloud flag or fully, and device values are reset.
                    if (ElanDao.getSelected().size() < 1) {
                        RoomDeviceTable.deleteByCloud(false);
                        RoomTable.deleteByCloud(false);
                        DeviceTable.deleteWhere(false);
                        SceneTable.deleteByCloud(false);
                        FloorplanTable.deleteAll();
                        RoomTypeTable.deleteAll();
                        DeviceTypeTable.deleteAll();
                        ProductTypeTable.deleteAll();
                        HeatSourceTable.deleteAll();
                        TempScheduleTable.deleteAll();
                        DeviceScheduleTable.deleteByCloudFlag(false);
                        ElanDao.resetDeviceValues();
                    } else if (ElanDao.getSelectedList(false).size() > 0) {
                        h().stopService(new Intent(h(), CloudWebSocketService.class));
                        Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", "");
                        Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", false);
                        Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED").booleanValue();
                        Application.getInstance().enableDetectors();
                    }
                    Application.updateCrashlyticsUser();
                    // In the guide the host finishes. Elsewhere ActivitySettings opens with
                    // CLEAR_TOP, which drops activities stacked above it.
                    if (this.fromGuide)
                        h().finish();
                    else
                        h().startActivity(new Intent(h(), ActivitySettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Toast.makeText(h(), R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.rightButton: {
                // -1 means no ELAN is selected, and that case falls through to the toast.
                if (ElanDao.getSelectedId() != -1) {
                    Iterator<Device2> it = ElanDao.getSelectedList(false).iterator();
                    while (it.hasNext()) {
                        Device2 currentDevice = it.next();
                        // Every selected device gets group 0 and is saved one by one before the
                        // install request is sent.
                        currentDevice.group = 0;
                        ElanDao.save(currentDevice);
                    }
                    // Stopping RequestService before starting it makes the install extra go to a
                    // freshly started service rather than one already running.
                    h().stopService(new Intent(h(), RequestService.class));
                    h().startService(new Intent(h(), RequestService.class).putExtra("requestType", RequestService.RequestType.install));
                    ((ActivityApplicationGuide) h()).showNextPage();
                    // Returning skips the "select an ELAN" toast that follows.
                    return;
                }
                Toast.makeText(h(), a(R.string.pleaseSelectElan), Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.leftButton: {
                ((ActivityApplicationGuide) h()).showDeviceEditor(-1L);
                break;
            }
            case R.id.add: {
                ((ActivityElan) h()).showDetailFragment(true, -1L);
                break;
            }
            case R.id.search: {
                ((ActivityElan) h()).showMainFragment();
                break;
            }
            case R.id.downloadData: {
                startDownload();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row id goes to the guide's editor or to ActivityElan's detail view,
        // depending on which host the flag says is present.
        if (fromGuide)
        {
            ((ActivityApplicationGuide) h()).showDeviceEditor(id);
        } else {
            ((ActivityElan) h()).showDetailFragment(false, id);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The message uses the label fetched by the row id. ElanRefreshTask gets this fragment and
        // that id as the dialog's action argument. Returning true consumes the long click so no
        // normal click follows.
        DialogUtils.showConfirmDialog(h(), a(R.string.confirm_delete_elan, ElanDao.getById(id).label), null, new ElanRefreshTask(this, id));
        return true;
    }

    public final void startElanCheck(Device2 device) {

        // A device that is not visible gets no session and no monitor.
        if (device.visible)
        {
            // The session starts before the monitor exists, so either monitor callback always has
            // a session to stop.
            SessionManager.INSTANCE.startSessionWithFlag(R.string.checkElanStatus, this.t(), "wait", false);
            this.elanCheckTask = new ConnectionMonitor(device);
            this.elanCheckTask.setListener(this);
        }
    }

    public final void startDownload()
    {
        // A null list and an empty list both produce the same toast; only a non-empty selection
        // starts a download.
        if (ElanDao.getSelectedList(false) == null) {
            Toast.makeText(h(), a(R.string.selectElan), Toast.LENGTH_SHORT).show();
        } else if (ElanDao.getSelectedList(false).size() < 1) {
            Toast.makeText(h(), a(R.string.selectElan), Toast.LENGTH_SHORT).show();
        } else {
            // The local WebSocketService is stopped before InstallDataTask runs.
            h().stopService(new Intent(h(), WebSocketService.class));
            new InstallDataTask(this).execute(new Void[0]);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup wrapper, Bundle bundle) {

        View v;

        //Initialize views
        if (Preferences
                .INSTANCE.readBoolean(a(R.string.enableWhite))) {
            v = inflater.inflate(R.layout.white_frag_elan_list, wrapper, false);
        } else {
            v = inflater.inflate(R.layout.frag_elan_list, wrapper, false);
        }
        // The adapter is created with the view, and every row binding goes through it.
        adapter = new ElanCursorAdapter(h());
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        // The list shows cameraEmptyView whenever the adapter has no rows.
        listView.setEmptyView(v.findViewById(R.id.cameraEmptyView));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        // Guide mode shows the guide title and buttons and hides add, search and download. The
        // listeners set after this block still attach to the hidden views.
        if (fromGuide) {
            v.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            v.findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);
            v.findViewById(R.id.buttonsFromGuide).setOnClickListener(this);
            v.findViewById(R.id.add).setVisibility(View.GONE);
            v.findViewById(R.id.search).setVisibility(View.GONE);
            v.findViewById(R.id.downloadData).setVisibility(View.GONE);
            v.findViewById(R.id.leftButton).setOnClickListener(this);
            v.findViewById(R.id.rightButton).setOnClickListener(this);

        } else {
            // Outside the guide, the host is notified with R.string.back.
            callback.onIntValue(R.string.back);
        }
        v.findViewById(R.id.add).setOnClickListener(this);
        v.findViewById(R.id.downloadData).setOnClickListener(this);
        v.findViewById(R.id.search).setOnClickListener(this);
        return v;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        if (activity instanceof IntListener) {
            callback = (IntListener.ChildIntListener) activity;
        }
    }

    /**
     * Both ActionHandler methods are intentionally empty, so actions sent to this fragment have no
     * effect.
     */
    @Override
    public void handleAction(ActionHandler.ActionKey key, Object params) {

    }

    @Override
    public void handleActions(ActionHandler.ActionKey key, Object... args) {

    }
}
