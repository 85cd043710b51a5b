/*
 * Click handler that checks the first of two checked views, clears the second and writes true into
 * the shared action value; it differs from FirstOptionOffListener only in the value stored.
 */
package app.scene.ui;

import android.view.View;
import android.widget.CheckedTextView;

public class FirstOptionOnListener implements View.OnClickListener {
    public final SceneAddFragment.ActionListAdapter adapter;
    public final CheckedTextView firstOption;
    public final CheckedTextView secondOption;
    public final SceneSettingsFragment.ActionValue state;

    public FirstOptionOnListener(SceneAddFragment.ActionListAdapter actionlistadapter, CheckedTextView checkedtextview, CheckedTextView checkedtextview1, SceneSettingsFragment.ActionValue actionvalue) {
        adapter = actionlistadapter;
        firstOption = checkedtextview;
        secondOption = checkedtextview1;
        state = actionvalue;
    }

    @Override
    public void onClick(View view) {
        firstOption.setChecked(true);
        secondOption.setChecked(false);
        // Autoboxed to a Boolean, since the action value holds an object.
        state.value = true;
    }
}
