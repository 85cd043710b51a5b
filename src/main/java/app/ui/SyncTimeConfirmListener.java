package app.ui;

import android.content.DialogInterface;

import app.network.CloudRequestManager;

import org.json.JSONObject;

public class SyncTimeConfirmListener implements DialogInterface.OnClickListener {
    public final TimeSyncResponseListener m_Obj;
    public final long timestamp;
    public final long timezone;

    public SyncTimeConfirmListener(TimeSyncResponseListener listener, long timestamp, long timezone) {
        m_Obj = listener;
        this.timestamp = timestamp;
        this.timezone = timezone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JSONObject mobile = new JSONObject();
        try {
            mobile.put("timestamp", timestamp);
            mobile.put("timezone", timezone / 3600f * 2);
            CloudRequestManager.INSTANCE.sendJsonRequest(2, mobile, m_Obj.url,
                    new EmptyResponseListener(this), new EmptyErrorListener(this), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
