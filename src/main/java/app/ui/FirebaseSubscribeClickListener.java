/*
 * Toggles the check box on each tap and saves its new state as a boolean preference under the key
 * from R.string.firebaseSubscribe.
 */
package app.ui;

import android.view.View;
import android.widget.CheckedTextView;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class FirebaseSubscribeClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settings;
    public final CheckedTextView checkBox;

    public FirebaseSubscribeClickListener(ActivityOthersSettings settings,CheckedTextView checkBox) {
        this.settings = settings;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // The box is flipped first, so the value stored is the state after the tap. An unchecked
        // box is saved as true.
        checkBox.setChecked(!checkBox.isChecked());
        Preferences.INSTANCE.writeBoolean(settings.getString(R.string.firebaseSubscribe),checkBox.isChecked());
        checkBox.isChecked();
    }
}
