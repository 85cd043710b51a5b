/*
 * Lists the devices from ElanDao with a checkbox for each. onCreateLoader builds the ElanDao
 * cursor loader, and a loaded cursor goes to ElanAdapter. Its b inflates a row with an
 * ElanViewHolder, and its a binds a Device2 read from the cursor. Taps go to ElanClickListener and
 * long presses to ElanLongClickListener. whiteTheme, read when the view is created, picks both the
 * list layout and the row layouts.
 */
package app.cloud;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.ElanDao;
import app.device.Device2;
import app.util.Preferences;
import app.util.TextFormatter;

import cz.dratemex.ihc_mairf_cloud.R;

public class ElanFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public ListView listView;
    public ElanAdapter adapter;
    public boolean whiteTheme = false;

    @Override
    public void U() {
        super.U();
        // Hands u().a the id 0, no arguments and this fragment; onCreateLoader ignores both the id
        // and the arguments.
        u().a(0, null, this);
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return ElanDao.createCursorLoader(h(), true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set theme
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        // The preference key is the text of the enableWhite resource. The flag stays in a field
        // because ElanAdapter.b reads it again for each new row.
        View root = inflater.inflate(
                whiteTheme ? R.layout.white_frag_cloud_list_acc : R.layout.frag_cloud_list_acc,
                container, false);

        adapter = new ElanAdapter(h());
        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setEmptyView(root.findViewById(R.id.cameraEmptyView));
        listView.setAdapter(adapter);

        ((TextView) root.findViewById(R.id.cloudTxt)).setText(a(R.string.selectElan));

        return root;
    }

    @Override
    public void a(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored, and an adapter is created here if view creation has not made
        // one yet.
        if (data != null) {
            if (adapter == null) {
                adapter = new ElanAdapter(h());
            }
            adapter.b(data);
        }
    }

    @Override
    public void a(Loader<Cursor> loader) {
    }

    /**
     * Row view cache: b stores one as each row's tag, and a reads it back instead of looking the
     * views up again.
     */
    static class ElanViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;
        public FrameLayout container;
        public RelativeLayout layout;
    }

    class ElanAdapter extends CursorAdapter {

        // owning fragment, used by the item listeners
        final ElanFragment fragment = ElanFragment.this;

        public LayoutInflater inflater;

        public ElanAdapter(Context context) {
            // No cursor is given here; the loaded cursor reaches the adapter through a(Loader,
            // Cursor).
            super(context, null, false);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void a(View view, Context context, Cursor cursor) {

            Device2 elan = ElanDao.fromCursor(cursor);

            // The cast assumes the view came from b, which always sets this tag.
            ElanViewHolder holder = (ElanViewHolder) view.getTag();

            holder.icon.setImageResource(elan.visible ? R.drawable.elan_modry : R.drawable.elan_bily);
            holder.checkBox.setChecked(elan.visible);
            // For label Hall and MAC AA:BB this gives "##Hall##\nAA:BB", and the ## markers let
            // the label alone get the 1.5x span.
            holder.title.setText(TextFormatter.styleBetweenMarkers("##" + elan.label + "##\n" + elan.mac, "##", new RelativeSizeSpan(1.5f)));

            // Listeners are replaced on each bind because row views are reused for other rows.
            holder.container.setOnClickListener(new ElanClickListener(this, holder, elan));

            holder.layout.setOnLongClickListener(new ElanLongClickListener(this, elan));

        }

        @Override
        public View b(Context context, Cursor cursor, ViewGroup parent) {
            View v = inflater.inflate(whiteTheme ? R.layout.white_item_elan : R.layout.item_elan, parent, false);

            ElanViewHolder holder = new ElanViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.elan_image);
            holder.title = (TextView) v.findViewById(R.id.elan_text);
            holder.checkBox = (CheckBox) v.findViewById(R.id.elan_cbx);
            holder.container = (FrameLayout) v.findViewById(R.id.container);
            holder.layout = (RelativeLayout) v.findViewById(R.id.relativeLayout);

            v.setTag(holder);

            return v;
        }
    }
}
