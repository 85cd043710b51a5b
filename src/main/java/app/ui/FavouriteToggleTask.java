/*
 * Runnable that clears the favourite flag of one location by passing the row id of the view's
 * LocationItem tag to ProductQueries.setFavourite with false.
 */
package app.ui;

import android.view.View;

import app.database.ProductQueries;
import app.device.LocationItem;
import cz.dratemex.ihcmarf.activity.ActivityFavouriteSettings;

public class FavouriteToggleTask implements Runnable {
    public final  ActivityFavouriteSettings settings;

    public final  View back;


    public  FavouriteToggleTask(ActivityFavouriteSettings field, View view) {

        settings = field;

        back = view;

    }

    @Override
    public void run() {
        // The view's tag must be a LocationItem when this runs, or the cast throws.
        ProductQueries.setFavourite(((LocationItem)back.getTag()).rowId, false);
    }
}
