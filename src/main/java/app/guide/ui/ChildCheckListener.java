package app.guide.ui;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * Toggles the checked state of a child item and stores it on the matching scene (type 1) or device.
 * @see android.view.View.OnClickListener
 */
public class ChildCheckListener implements View.OnClickListener {

    public final WidgetListFragment.WidgetListAdapter outer;
    public final CheckedTextView view;
    public final int type;
    public final int position;

    public ChildCheckListener(WidgetListFragment.WidgetListAdapter that, CheckedTextView view, int type, int position) {
        this.outer = that;
        this.view = view;
        this.type = type;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.view.setChecked(!this.view.isChecked());
        if(type != 1) {
            outer.fragment.devices.get(position).widgetUpdate = this.view.isChecked();
        } else {
            outer.fragment.groups.get(position).active = this.view.isChecked();
        }
    }
}
