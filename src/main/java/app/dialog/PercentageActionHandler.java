package app.dialog;

import android.widget.TextView;

import app.callback.ActionHandler;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Ulozi vybrane procento regulace zdroje a zobrazi ho
 */
public class PercentageActionHandler implements ActionHandler {
    public final ActivityHeatSource activity;
    public final TextView valueView;

    public PercentageActionHandler(ActivityHeatSource act, TextView view) {
        activity = act;
        valueView = view;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        if (target != null) {
            activity.source.pollInterval = ((Double) target).intValue();
            valueView.setText(activity.source.pollInterval + "%");
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
    }
}
