package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoopReceiver extends BroadcastReceiver {
    public final EnergyOverviewFragment owner;

    public NoopReceiver(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
