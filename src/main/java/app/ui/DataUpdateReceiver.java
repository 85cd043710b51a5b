package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;

public class DataUpdateReceiver extends BroadcastReceiver {
    public final GuideFragment fragment;

    public DataUpdateReceiver(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GuideFragment.isFinishing(fragment)) {
            SessionManager.INSTANCE.stopSession();
        }
        fragment.finishWithDialog();
    }
}
