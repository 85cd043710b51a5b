/*
 * On click, it calls a(settings.d(), "downloadUpdates") on the ActivityOthersSettings settings
 * store. It does this only when Application.containsEntry returns false for that store and
 * settings.d(); otherwise the tap does nothing.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;

public class DownloadUpdatesClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settings;

    public DownloadUpdatesClickListener(ActivityOthersSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        if (!Application.containsEntry(ActivityOthersSettings.getSettingsStore(settings), settings.d())) {
            ActivityOthersSettings.getSettingsStore(settings).a(settings.d(), "downloadUpdates");
        }
    }
}
