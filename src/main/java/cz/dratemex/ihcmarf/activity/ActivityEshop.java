/*
 * Shows a grid of e-shop categories. onCreate reads the white-theme preference, picks the matching
 * layout and icon set, loads the category titles from resources and hands both arrays to an inner
 * adapter. The adapter builds one cell per title, choosing the item layout from the outer
 * activity's theme flag, and attaches a click listener that carries the cell position. A click on
 * the left control box finishes the activity.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.EshopLinkClickListener;
import app.ui.ServiceAwareActivity;
import app.util.Preferences;

public class ActivityEshop extends ServiceAwareActivity {
    public EshopAdapter adapter;
    public int[] icons;
    public GridView gridView;
    public String[] titles;
    /**
     * Set in onCreate and also read by the adapter when it inflates new cells, so it must be set
     * before the grid gets its adapter.
     */
    public boolean whiteTheme = false;

    public static boolean isWhiteTheme(ActivityEshop eshop) {
        return eshop.whiteTheme;
    }

    public class EshopAdapter extends BaseAdapter {
        public Context context;
        public String[] titles;
        public int[] icons;

        public EshopAdapter(Context context, String[] titles, int[] icons) {
            this.context = context;
            this.titles = titles;
            this.icons = icons;
        }

        public static Context getContext(EshopAdapter adapter) {
            return adapter.context;
        }

        @Override
        public int getCount() {
            // The title array sets the cell count, and getView indexes the icon array by the same
            // position, so both arrays must keep the same order.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and a fixed id, because cells are built only from the title and icon
            // arrays by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled cells are reused as they are, so only newly inflated cells choose a layout
            // by theme, while the title, icon and listener are bound again for every position.
            if (convertView == null) {
                new View(this.context);
                convertView = inflater.inflate(whiteTheme ? R.layout.white_item_eshop : R.layout.item_eshop, null);
            }
            TextView eshopTitle = (TextView) convertView.findViewById(R.id.eshopTitle);
            ((ImageView) convertView.findViewById(R.id.eshopIcon)).setImageResource(this.icons[position]);
            eshopTitle.setText(this.titles[position]);
            // A new listener is attached on every bind, so a recycled cell reports its current
            // position rather than the one it was first built for.
            convertView.setOnClickListener(new EshopLinkClickListener(this, position));
            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.controlBoxLeft) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView because this flag selects both the activity layout and,
        // below, the icon set.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_eshop : R.layout.activity_eshop);
        this.titles = getResources().getStringArray(R.array.elkoEshop);
        this.icons = new int[]{R.drawable.ovladace, R.drawable.systemove_prvky, R.drawable.stmivace, R.drawable.spinace, R.drawable.regulace_teploty, R.drawable.osvetleni, R.drawable.monitorovaci_prvky, R.drawable.rf_sety, R.drawable.prislusenstvi};
        if (whiteTheme) {
            // The white variant replaces the whole array and keeps the same category order, so
            // positions still line up with the titles.
            this.icons = new int[]{R.drawable.w_eshop_ovladace, R.drawable.w_eshop_systemove_prvky, R.drawable.w_eshop_stmivace, R.drawable.w_eshop_spinace, R.drawable.w_eshop_regulace_teploty, R.drawable.w_eshop_osvetleni, R.drawable.w_eshop_monitorovaci_prvky, R.drawable.w_eshop_rf_sety, R.drawable.w_eshop_prislusenstvi};
        }
        this.gridView = (GridView) findViewById(R.id.eshopList);
        this.adapter = new EshopAdapter(this, this.titles, this.icons);
        this.gridView.setAdapter(this.adapter);
        setBackButton(R.string.back);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, not only at creation, so fullscreen is set again each time
        // the activity returns to the foreground.
        Application.setFullscreenUi(getWindow().getDecorView());
    }
}
