/*
 * Supplies the widget's collection rows by returning a WidgetRemoteViewsFactory built from the
 * application context and intent.
 */
package cz.dratemex.ihcmarf.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.WidgetRemoteViewsFactory;

public class WidgetRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
