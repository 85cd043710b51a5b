package app.dialog;

import android.view.View;

/**
 * Vybere teplotni rezim intervalu podle klepnuteho radku
 */
public class CounterIncrementClickListener implements View.OnClickListener {
    public final HostFragment.ScheduleAdapter adapter;
    public final int position;

    public CounterIncrementClickListener(HostFragment.ScheduleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        HostFragment.setModeIndex(adapter.fragment, position);
        HostFragment.setScheduleType(adapter.fragment, position + 1);
        HostFragment.getAdapter(adapter.fragment).notifyDataSetChanged();
    }
}
