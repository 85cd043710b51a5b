/*
 * Compares the time in a sync response with the phone's clock. The response timestamp plus its
 * timezone, given in half-hour units, forms one seconds value. That value is checked against the
 * phone's seconds plus its raw zone offset. When the gap exceeds five minutes, a dialog offers to
 * sync, open settings or dismiss. Choosing sync hands the phone's own time and offset to
 * TimeSyncClickListener.
 */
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

public class TimeSyncResponseListener2 implements Response.Listener<JSONObject> {
    public final String requestTag;
    public final TimeSyncTask2 owner;

    public TimeSyncResponseListener2(TimeSyncTask2 owner, String requestTag) {
        this.owner = owner;
        this.requestTag = requestTag;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            final Calendar calendar = Calendar.getInstance(Locale.getDefault());
            //FIXME: osetrit chybejici hodnoty
            long osTime = response.getLong("timestamp");
            // getLong and getInt throw JSONException when a key is missing; the catch below only
            // prints it and no dialog appears.
            int timezone = response.getInt("timezone");

            long mobileTime = Math.round(calendar.getTimeInMillis() / 1000d);
            // getRawOffset is in milliseconds and excludes daylight saving; dividing by 1000 gives
            // seconds.
            long mobileOffset = (calendar.getTimeZone().getRawOffset() / 1000);
            java.text.DateFormat df = DateFormat.getDateTimeInstance();
            // The timezone counts half hours, computed in int arithmetic: 2 adds 3600 seconds, 3
            // adds 5400 and -3 subtracts 5400.
            long osSecsGmt = osTime + timezone * 3600 / 2;
            Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
            mCalendar.setTimeInMillis(osSecsGmt * 1000);
            TimeZone mTimeZone = mCalendar.getTimeZone();
            int mGMTOffset = mTimeZone.getOffset(osSecsGmt * 1000);
            // The value is shifted back by the device zone's full offset at that instant, since
            // formatting in the device zone adds that offset back; the message then shows
            // osSecsGmt as wall-clock time.
            Date mDate = new Date((osSecsGmt - (mGMTOffset / 1000)) * 1000);

            // For example, a phone time of 1000, an offset of 3600 and osSecsGmt 4900 give a
            // difference of 300, so no dialog appears; 4901 shows the dialog.
            long timeDiff = (osSecsGmt) - (mobileTime + mobileOffset);
            //5minutes
            if (timeDiff < -300 || timeDiff > 300) {
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.MaterialDialog);
                builder.setTitle(owner.activity.getString(R.string.syncTimeTitle));
                builder.setMessage(owner.activity.getString(R.string.syncTimeT,
                        df.format(mDate)));
                builder.setPositiveButton(owner.activity.getString(R.string.syncTimeYes),
                        new TimeSyncClickListener(this, mobileTime, mobileOffset));
                builder.setNeutralButton(owner.activity.getString(R.string.action_settings),
                        new OthersSettingsDialogListener(this));
                // A null listener makes the "no" button only dismiss the dialog.
                builder.setNegativeButton(owner.activity.getString(R.string.syncTimeNo),
                        null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
