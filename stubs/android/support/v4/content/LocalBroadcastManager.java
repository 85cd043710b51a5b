// Stands in for the Android support library (class android.support.v4.content.LocalBroadcastManager), written
// from the app's calls: broadcasts inside the app's process, delivered to the matching receivers on the main
// thread. The short names are the ones the app calls.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<Object[]>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public static LocalBroadcastManager a(Context context) {
        return getInstance(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.add(new Object[] {receiver, filter});
        }
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                if (receivers.get(i)[0] == receiver) {
                    receivers.remove(i);
                }
            }
        }
    }

    public void a(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<BroadcastReceiver>();
        synchronized (receivers) {
            for (Object[] entry : receivers) {
                IntentFilter filter = (IntentFilter) entry[1];
                if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matching.add((BroadcastReceiver) entry[0]);
                }
            }
        }
        if (matching.isEmpty()) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matching) {
                    receiver.onReceive(context, intent);
                }
            }
        });
        return true;
    }

    public boolean a(Intent intent) {
        return sendBroadcast(intent);
    }
}
