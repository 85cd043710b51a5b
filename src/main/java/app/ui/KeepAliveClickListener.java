/*
 * Toggles the keep-alive check box and stores the new state under the key from
 * R.string.keepAppAliveAfterForceClose in both Preferences and SettingsTable. It then starts
 * WebSocketService with the same value in the "KEEP_APP_ALIVE" boolean extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import app.database.SettingsTable;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;

public class KeepAliveClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settings;
    public final CheckedTextView checkBox;

    public KeepAliveClickListener(ActivityOthersSettings settings, CheckedTextView checkBox) {
        this.settings = settings;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // Flipped first, so both writes and the intent extra all carry the state after the tap.
        checkBox.setChecked(!checkBox.isChecked());
        Preferences.INSTANCE.writeBoolean(settings.getString(R.string.keepAppAliveAfterForceClose),checkBox.isChecked());
        SettingsTable.setBool(settings.getString(R.string.keepAppAliveAfterForceClose),checkBox.isChecked());
        // If the service is already running, startService delivers this intent to that instance
        // instead of creating a new one.
        settings.startService(
                new Intent(Application.getInstance(), WebSocketService.class)
                        .putExtra("KEEP_APP_ALIVE", checkBox.isChecked())
        );
    }
}
