package app.ui;

import android.support.v7.app.AlertDialog;

import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TimeSyncResponseListener implements Response.Listener<JSONObject> {
    public final TimeSyncTask m_Obj;
    public final String url;

    public TimeSyncResponseListener(TimeSyncTask task, String url) {
        m_Obj = task;
        this.url = url;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            long osTime = response.getLong("timestamp");
            int timezone = response.getInt("timezone");

            long mobileTime = Math.round(calendar.getTimeInMillis() / 1000d);
            long mobileOffset = (calendar.getTimeZone().getRawOffset() / 1000);
            DateFormat df = DateFormat.getDateTimeInstance();
            long osSecsGmt = osTime + timezone * 3600 / 2;
            Calendar osCalendar = Calendar.getInstance(Locale.getDefault());
            osCalendar.setTimeInMillis(osSecsGmt * 1000);
            TimeZone osTimeZone = osCalendar.getTimeZone();
            int gmtOffset = osTimeZone.getOffset(osSecsGmt * 1000);
            Date osDate = new Date((osSecsGmt - (gmtOffset / 1000)) * 1000);

            long timeDiff = osSecsGmt - (mobileTime + mobileOffset);
            // more than 5 minutes apart
            if (timeDiff < -300 || timeDiff > 300) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_Obj.activity, R.style.MaterialDialog);
                builder.setTitle(m_Obj.activity.getString(R.string.syncTimeTitle));
                builder.setMessage(m_Obj.activity.getString(R.string.syncTimeT, df.format(osDate)));
                builder.setPositiveButton(m_Obj.activity.getString(R.string.syncTimeYes),
                        new SyncTimeConfirmListener(this, mobileTime, mobileOffset));
                builder.setNeutralButton(m_Obj.activity.getString(R.string.action_settings),
                        new SettingsOpenListener(this));
                builder.setNegativeButton(m_Obj.activity.getString(R.string.syncTimeNo), null);
                builder.create().show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
