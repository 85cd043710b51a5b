/*
 * Handles the start-date picker result by showing the chosen day in the fragment's from-date view
 * and storing it on the owning fragment as a Calendar, separate year, month and day fields, and a
 * Date. If that start then lies after the end date, the end fields are set to the start, so the
 * stored range does not run backwards after a pick.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DateFromPickerListener implements DatePickerDialog.OnDateSetListener {

    public final EnergyOverviewFragment owner;

    public DateFromPickerListener(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so monthOfYear 2 is shown as 3.
        EnergyOverviewFragment.getDateFromView(owner).setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
        Calendar calendar = Calendar.getInstance();
        // This set call leaves the hour, minute and second from getInstance in place, so the Date
        // carries the current time of day.
        calendar.set(year, monthOfYear, dayOfMonth);
        EnergyOverviewFragment.setFromCalendar(owner, calendar);

        EnergyOverviewFragment.setFromYear(owner, year);
        EnergyOverviewFragment.setFromMonth(owner, monthOfYear);
        EnergyOverviewFragment.setFromDay(owner, dayOfMonth);

        EnergyOverviewFragment.setDateFrom(owner, calendar.getTime());

        // With no end date yet, the end defaults to now so the comparison below has a value to
        // test.
        if (EnergyOverviewFragment.getDateTo(owner) == null) {
            EnergyOverviewFragment.setDateTo(owner, new Date());
        }
        EnergyOverviewFragment.setDateFrom(owner, calendar.getTime());
        if (EnergyOverviewFragment.getDateFrom(owner).after(EnergyOverviewFragment.getDateTo(owner))) {
            // Every end field, including the to-date view text, is made to mirror the start.
            EnergyOverviewFragment.setToCalendar(owner, EnergyOverviewFragment.getFromCalendar(owner));
            EnergyOverviewFragment.setDateTo(owner, EnergyOverviewFragment.getDateFrom(owner));
            EnergyOverviewFragment.setToDay(owner, EnergyOverviewFragment.getFromDay(owner));
            EnergyOverviewFragment.setToMonth(owner, EnergyOverviewFragment.getFromMonth(owner));
            EnergyOverviewFragment.setToYear(owner, EnergyOverviewFragment.getFromYear(owner));
            EnergyOverviewFragment.getDateToView(owner).setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
        }
    }
}
