/*
 * Takes a date chosen in a DatePickerDialog and writes it into the start or end calendar and date
 * field of an EnergyPriceDialog, as chosen by isStart. The picked date is first checked against
 * the other end of the range. A start later than the end is refused with a toast, and so is an end
 * earlier than the start. When that happens the method returns before anything is written.
 */
package app.energy.ui;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.Calendar;
import java.util.Locale;

public class DatePickListener implements DatePickerDialog.OnDateSetListener {
    
    public final EnergyPriceDialog owner;
    public final boolean isStart;
    
    public DatePickListener(EnergyPriceDialog parent, boolean isStart) {
        this.owner = parent;
        this.isStart = isStart;
    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Clearing first leaves the picked day at midnight with no leftover time fields, so the
        // millisecond comparisons below depend only on the date.
        Calendar checkCalendar = Calendar.getInstance(Locale.getDefault());
        checkCalendar.clear();
        checkCalendar.set(Calendar.YEAR, year);
        checkCalendar.set(Calendar.MONTH, month);
        checkCalendar.set(Calendar.DATE, day);
        if (isStart) {
            if (checkCalendar.getTimeInMillis() > EnergyPriceDialog.getToCalendar(owner).getTimeInMillis()) {
                // The date is refused only when the end field already shows a date; while that
                // field is empty any start is accepted. Example: a start of 10 March against a
                // shown end of 5 March shows the toast and returns.
                if (!TextUtils.isEmpty(EnergyPriceDialog.getToDateText(owner).getText())) {
                    Toast toast = Toast.makeText(Application.getInstance(), owner.getString(R.string.incorrectTimeAdded), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            }
            EnergyPriceDialog.getFromCalendar(owner).set(Calendar.YEAR, year);
            EnergyPriceDialog.getFromCalendar(owner).set(Calendar.MONTH, month);
            EnergyPriceDialog.getFromCalendar(owner).set(Calendar.DATE, day);
            EnergyPriceDialog.getFromDateText(owner).setText(EnergyPriceDialog.getDateFormat(owner).format(EnergyPriceDialog.getFromCalendar(owner).getTime()));
        } else {

            // Same rule from the end side; because only a strictly later start blocks, equal start
            // and end dates are accepted.
            if (EnergyPriceDialog.getFromCalendar(owner).getTimeInMillis() > checkCalendar.getTimeInMillis()) {
                if (!TextUtils.isEmpty(EnergyPriceDialog.getFromDateText(owner).getText())) {
                    Toast toast = Toast.makeText(Application.getInstance(), owner.getString(R.string.incorrectTimeAdded), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            }
            EnergyPriceDialog.getToCalendar(owner).set(Calendar.YEAR, year);
            EnergyPriceDialog.getToCalendar(owner).set(Calendar.MONTH, month);
            EnergyPriceDialog.getToCalendar(owner).set(Calendar.DATE, day);
            EnergyPriceDialog.getToDateText(owner).setText(EnergyPriceDialog.getDateFormat(owner).format(EnergyPriceDialog.getToCalendar(owner).getTime()));
        }
    }
}
