/*
 * Lists favourite products and lets the user change which products are favourites. Normal mode
 * loads with loader 0, and a long press asks to remove a favourite. Edit mode loads with loader 1,
 * and a tap toggles the row's id in checkedItems. Leaving edit mode passes checkedItems to
 * ProductQueries.setFavourites. Each mode switch installs a new adapter, because the two modes use
 * different row layouts; editMode is kept in the saved instance state.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

import app.ui.ControlBarActivity;
import app.ui.FavouriteToggleTask;
import app.util.ResourceMapper;
import app.device.LocationItem;
import app.database.ProductQueries;
import app.picker.DialogUtils;

public class ActivityFavouriteSettings extends ControlBarActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    public FavouriteAdapter adapter;
    public boolean editMode;
    public ListView listView;
    /**
     * Keyed by the product rowId cast to int; a key that is absent reads as false, i.e. unticked.
     */
    public SparseBooleanArray checkedItems;

    public static boolean isEditMode(ActivityFavouriteSettings settings) {
        return settings.editMode;
    }

    public static SparseBooleanArray getCheckedItems(ActivityFavouriteSettings settings) {
        return settings.checkedItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_settings);
        this.listView = (ListView) findViewById(R.id.favouriteList);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnItemClickListener(this);
        this.adapter = new FavouriteAdapter(this);
        this.listView.setAdapter(this.adapter);
        // Only the edit flag is restored; checkedItems starts empty, so ticks made before
        // recreation are not kept.
        if (savedInstanceState != null) {
            this.editMode = savedInstanceState.getBoolean("isInEdit");
            this.checkedItems = new SparseBooleanArray();
        }
        setNextButton(R.string.add);
        setBackButton(R.string.back);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 loads the normal list and id 1 the edit list, passing true and false respectively;
        // any other id gives null.
        switch (id) {
            case 0:
                return ProductQueries.createProductLoader(this, true);
            case 1:
                return ProductQueries.createProductLoader(this, false);
            default:
                return null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each finished load is passed to the current adapter, which is whichever one the last
        // mode switch installed.
        this.adapter.b(cursor);
    }

    /**
     * The loader id follows editMode: 1 in edit mode, 0 otherwise.
     */
    public final void updateLoaders() {
        if (this.editMode) {
            e().a(1);
            e().a(1, null, this);
            return;
        }
        e().a(0);
        e().a(0, null, this);
    }

    public final void enterEditMode() {
        this.editMode = true;
        // A fresh adapter makes the new rows use the edit-mode layout. checkedItems is reset, so
        // editing starts with nothing ticked.
        this.adapter = new FavouriteAdapter(this);
        this.listView.setAdapter(this.adapter);
        e().a(0);
        this.adapter.b(null);
        updateLoaders();
        this.checkedItems = new SparseBooleanArray();
        setSaveButton();
        setBackButton(R.string.favourite);
    }

    public final void exitEditMode() {
        this.editMode = false;
        this.adapter = new FavouriteAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.adapter.b(null);
        e().a(1);
        // Favourites are written before the loaders restart, so the reloaded normal list reflects
        // the new choice.
        ProductQueries.setFavourites(this.checkedItems);
        updateLoaders();
        setNextButton(R.string.add);
        setBackButton(R.string.menu);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.editMode) {
            // Returning false in edit mode leaves the press unhandled, so no removal dialog
            // appears while ticking items.
            return false;
        }
        // roomItemText exists only in the normal-mode row layout, which is the only one that
        // reaches this line.
        TextView text = (TextView) view.findViewById(R.id.roomItemText);
        DialogUtils.showConfirmDialog(this, getString(R.string.confirm_delete_favourite, new Object[]{text.getText()}), null, new FavouriteToggleTask(this, view));
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                // Left button: in edit mode it leaves edit mode and saves the ticks; otherwise it
                // performs a normal back.
                if (this.editMode) {
                    exitEditMode();
                    return;
                } else {
                    super.onBackPressed();
                    return;
                }
            case R.id.controlBoxRight:
                // Right button: it toggles edit mode, and leaving edit mode this way saves the
                // ticks too.
                if (this.editMode) {
                    exitEditMode();
                    return;
                } else {
                    enterEditMode();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoaders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isInEdit", this.editMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.editMode) {
            // The tag is set by bindView. Toggling flips the stored value, e.g. unticked rowId 7
            // becomes put(7, true) and then redraws.
            int itemId = (int) ((LocationItem) view.getTag()).rowId;
            this.checkedItems.put(itemId, !this.checkedItems.get(itemId));
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row layout and view ids depend on editMode, both when a row is created in b and when it is
     * bound.
     */
    private class FavouriteAdapter extends CursorAdapter {
        public LayoutInflater inflater;

        public FavouriteAdapter(Context context) {
            // Starts with no cursor and no auto-requery; data arrives through onLoadFinished.
            super(context, null, false);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            LocationItem item = ProductQueries.fromCursor(cursor);
            if (ActivityFavouriteSettings.this.editMode) {
                ((TextView) view.findViewById(R.id.favouriteItemText)).setText(item.name);
                ((CheckBox) view.findViewById(R.id.favouriteCbx)).setChecked(ActivityFavouriteSettings.this.checkedItems.get((int) item.rowId));
            } else {
                ((TextView) view.findViewById(R.id.roomItemText)).setText(item.name);
            }
            // Only the first icon of the returned array is shown.
            int[] imageIds = ResourceMapper.getDeviceIcons(item.icon);
            ((ImageView) view.findViewById(ActivityFavouriteSettings.this.editMode ? R.id.favouriteItemImage : R.id.roomItemImage)).setImageResource(imageIds[0]);
            // onItemClick reads this tag to find the product's rowId.
            view.setTag(item);
        }

        @Override
        public View b(Context context, Cursor cursor, ViewGroup parent) {
            if (ActivityFavouriteSettings.this.editMode) {
                return this.inflater.inflate(R.layout.item_favourite_add, parent, false);
            }
            return this.inflater.inflate(R.layout.item_favourite, parent, false);
        }
    }
}
