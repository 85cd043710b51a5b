/*
 * Action handler that takes an address string and strips any port. It looks the device up in the
 * local database and, if found, stores it on the backup downloader. It then starts the download
 * with the saved context and fragment manager.
 */
package app.network;

import android.content.Context;

import app.callback.ActionHandler;
import app.callback.ActionHandler.ActionKey;
import app.database.ElanDao;
import app.device.Device2;

public class ParsedResponseCallback implements ActionHandler {
    private final BackupDownloader owner;
    private final Context context;
    private final android.support.v4.app.FragmentManager callback;

    public ParsedResponseCallback(BackupDownloader owner, Context context, android.support.v4.app.FragmentManager callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    /**
     * The multi-value form does nothing; only handleAction reacts.
     */
    @Override
    public void handleActions(ActionKey key, Object... value) {

    }

    @Override
    public void handleAction(ActionKey key, Object value) {
        if (value != null) {
            // The value is cast to String, so any other type throws ClassCastException.
            String ipAddress = (String) value;
            // drop a trailing ":port" part before the lookup
            if (ipAddress.contains(":")) {
                ipAddress = ipAddress.substring(0, ipAddress.lastIndexOf(":"));
            }
            // If no device matches, the owner is untouched and no download starts.
            Device2 device = ElanDao.getByIp(ipAddress);
            if (device != null) {
                owner.device = device;
                owner.startDownload(context, callback);
            }
        }
    }
}
