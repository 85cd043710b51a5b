/*
 * Polls for weather every 30 seconds. Each run asks RequestService for a weather request unless
 * the fragment's activity is finishing, and then reposts itself on the fragment's refresh handler.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.RequestService;

public class WeatherPollTask implements Runnable {
    public final WeatherFragment fragment;

    public WeatherPollTask(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Any exception from starting the service is swallowed, so the repost below still runs and
        // polling goes on.
        try {
            if (!fragment.activity.isFinishing()) {
                fragment.h().startService(new Intent(fragment.h(), RequestService.class).putExtra("requestType", RequestService.RequestType.weather));
            }
        } catch (Exception ignored) { }
        WeatherFragment.getRefreshHandler(fragment).postDelayed(this, 30000L);
    }
}
