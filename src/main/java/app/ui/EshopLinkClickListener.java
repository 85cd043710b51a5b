/*
 * Click handler for entries of the e-shop list: the index passed at construction picks one of nine
 * string resources, which is parsed into a Uri and opened with an ACTION_VIEW intent started from
 * the adapter's context. Indexes 0 to 8 map in order to drivers, system features, dimmer,
 * switches, temperature control, lighting, monitoring features, RF sets and accessories. Any other
 * index makes the click do nothing.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityEshop;

public class EshopLinkClickListener implements View.OnClickListener {
    public final  ActivityEshop.EshopAdapter host;

    /**
     * Position fixed at construction and never changed, so a given view always opens the same
     * destination.
     */
    public final  int link;


    public  EshopLinkClickListener(ActivityEshop.EshopAdapter ctx, int field) {

        host = ctx;

        link = field;

    }

    @Override
    public void onClick(View v) {
        // Each case fetches the context through EshopAdapter.getContext(host) at click time, reads
        // its string resource, and starts the view intent on that same context.
        switch(link) {
            case 0:
                // Example: link 0 reads R.string.eshop_drivers, link 4 reads
                // R.string.eshop_temperature_control.
                Intent eshop1 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_drivers)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop1);
                break;
            case 1:
                Intent eshop2 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_system_features)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop2);
                break;
            case 2:
                Intent eshop3 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_dimmer)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop3);
                break;
            case 3:
                Intent eshop4 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_switches)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop4);
                break;
            case 4:
                Intent eshop5 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_temperature_control)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop5);
                break;
            case 5:
                Intent eshop6 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_lighting)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop6);
                break;
            case 6:
                Intent eshop7 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_monitoring_features)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop7);
                break;
            case 7:
                Intent eshop8 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_rf_sets)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop8);
                break;
            case 8:
                Intent eshop9 = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEshop.EshopAdapter.getContext(host).getResources().getString(R.string.eshop_accessories)));
                ActivityEshop.EshopAdapter.getContext(host).startActivity(eshop9);
                break;
            // Indexes outside 0..8, negatives included, land here and ignore the click.
            default:
                break;
        }
    }
}
