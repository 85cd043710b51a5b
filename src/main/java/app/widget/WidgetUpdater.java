/*
 * A runnable that reruns the widget's update for the given ids. It then tells the widget manager
 * that the collection data behind the words view has changed, so the widgets' list contents
 * reload.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

public class WidgetUpdater implements Runnable{
    public final ActivityWidget widget;
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int [] appWidgetIds;

    public WidgetUpdater(ActivityWidget widget, Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.widget = widget;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void run() {

        Log.e("onUpdate RUNNABLE", "true");
        widget.onUpdate(context, appWidgetManager, appWidgetIds);
        // Runs after onUpdate, so each run both rebuilds the widgets and reloads their list data.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.words);

    }
}
