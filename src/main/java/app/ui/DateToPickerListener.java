/*
 * Handles the "to" date picked in the energy overview. The date is shown as day.month.year in bold
 * white text and stored on the fragment as a Calendar, as separate year, month and day fields, and
 * as a Date. A missing "from" date is set to the current moment first. If "from" then falls after
 * the new "to" date, every "from" field and the "from" view are set to the "to" values, so the
 * range never runs backwards.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.widget.DatePicker;

import cz.dratemex.ihc_mairf_cloud.R;

import java.util.Calendar;
import java.util.Date;

public class DateToPickerListener implements DatePickerDialog.OnDateSetListener {

    public final EnergyOverviewFragment owner;

    public DateToPickerListener(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so 1 is added for display; monthOfYear 0 shows as 1.
        EnergyOverviewFragment.getDateToView(owner).setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
        // The bold style is applied on top of the "from" view's current typeface.
        EnergyOverviewFragment.getDateToView(owner).setTypeface(EnergyOverviewFragment.getDateFromView(owner).getTypeface(), Typeface.BOLD);
        EnergyOverviewFragment.getDateToView(owner).setTextColor(ContextCompat.getColor(owner.getActivity(), R.color.white));
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day; only year, month and day are
        // replaced, so the resulting Date carries that clock time.
        calendar.set(year, monthOfYear, dayOfMonth);
        EnergyOverviewFragment.setToCalendar(owner, calendar);
        if (EnergyOverviewFragment.getDateFrom(owner) == null) {
            EnergyOverviewFragment.setDateFrom(owner, new Date());
        }
        EnergyOverviewFragment.setToYear(owner, year);
        EnergyOverviewFragment.setToMonth(owner, monthOfYear);
        EnergyOverviewFragment.setToDay(owner, dayOfMonth);
        EnergyOverviewFragment.setDateTo(owner, EnergyOverviewFragment.getToCalendar(owner).getTime());

        // For example, if "from" is later than the picked date, the picked year, month and day
        // replace the "from" fields, and the "from" label repeats the "to" text.
        if (EnergyOverviewFragment.getDateFrom(owner).after(EnergyOverviewFragment.getDateTo(owner))) {
            EnergyOverviewFragment.setFromCalendar(owner, EnergyOverviewFragment.getToCalendar(owner));
            EnergyOverviewFragment.setDateFrom(owner, EnergyOverviewFragment.getDateTo(owner));
            EnergyOverviewFragment.setFromDay(owner, EnergyOverviewFragment.getToDay(owner));
            EnergyOverviewFragment.setFromMonth(owner, EnergyOverviewFragment.getToMonth(owner));
            EnergyOverviewFragment.setFromYear(owner, EnergyOverviewFragment.getToYear(owner));
            EnergyOverviewFragment.getDateFromView(owner).setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
        }
    }
}
