package app.energy.ui;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import android.content.Context;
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

import app.database.ElanDao;
import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.device.Device2;
import app.picker.DialogUtils;
import app.util.Preferences;
import app.util.TextFormatter;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * List of the RFPM eLANs of the energy settings: one of them is selected as the source of the energy data.
 */
public class EnergyListFragment extends android.support.v4.app.Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public RfpmCursorAdapter adapter;

    @Override
    public void U() {
        super.U();
        u().a(0, null, this);
    }

    static class ViewHolder {
        public FrameLayout container;
        public ImageView image;
        public TextView text;
        public CheckBox checkBox;
    }

    class RfpmCursorAdapter extends android.support.v4.widget.CursorAdapter {
        public LayoutInflater inflater;

        public RfpmCursorAdapter(Context ctx) {
            super(ctx, null, false);
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public void a(View view, Context context, Cursor cursor) {
            Device2 device = ElanDao.fromCursor(cursor);
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.image.setImageResource(device.visible ? R.drawable.elan_modry : R.drawable.elan_bily);
            holder.checkBox.setChecked(device.visible);

            holder.text.setText(TextFormatter.styleBetweenMarkers("##" + device.label + "##\n" + device.ip + ":" + device.port, "##", new RelativeSizeSpan(1.5f)));
            holder.container.setTag(device);
            holder.container.setOnClickListener(EnergyListFragment.this);
        }

        @Override
        public View b(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = inflater.inflate(Preferences.INSTANCE.readBoolean(EnergyListFragment.this.a(R.string.enableWhite))
                    ? R.layout.white_item_elan : R.layout.item_elan, viewGroup, false);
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
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(h(), ElanDao.contentUri, null, "isRfpm=1", null, "name ASC");
    }

    @Override
    public void a(Loader<Cursor> loader, Cursor data) {
        adapter.b(data);
    }

    @Override
    public void a(Loader<Cursor> loader) {
        adapter.b(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                ((ActivityEnergySettings) h()).showEditFragment(true, -1);
                break;
            case R.id.search:
                ((ActivityEnergySettings) h()).showSetupFragment();
                break;
            case R.id.container:
                selectRfpm((Device2) v.getTag());
                break;
        }
    }

    // only one RFPM is selected; the energy data of the previous one no longer apply
    public final void selectRfpm(Device2 device) {
        Device2 selected = ElanDao.getSelectedRfpm();
        if (selected != null) {
            selected.visible = false;
            ElanDao.updateSelected(selected);
            EnergyDeviceTable.deleteAll();
            EnergyPriceTable.deleteAll();
        }
        if (selected == null || selected.rowId != device.rowId) {
            device.visible = true;
            ElanDao.updateSelected(device);
            ((ActivityEnergySettings) h()).dataDownloaded = false;
        } else {
            ((ActivityEnergySettings) h()).dataDownloaded = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ActivityEnergySettings) h()).showEditFragment(false, (int) id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DialogUtils.showConfirmDialog(h(), a(R.string.confirm_delete_elan, ElanDao.getById(id).label), null, new EnergyStateUpdater(this, id));
        return true;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup wrapper, Bundle bundle) {
        View v = inflater.inflate(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))
                ? R.layout.white_frag_elan_list : R.layout.frag_elan_list, wrapper, false);
        adapter = new RfpmCursorAdapter(h());
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setEmptyView(v.findViewById(R.id.cameraEmptyView));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        v.findViewById(R.id.add).setOnClickListener(this);
        v.findViewById(R.id.search).setOnClickListener(this);
        v.findViewById(R.id.downloadData).setOnClickListener(new DownloadDialog(this));
        return v;
    }
}
