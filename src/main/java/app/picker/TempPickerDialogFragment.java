/*
 * Shows a TempPicker in a dialog and reports the picked value to an ActionHandler. newInstance
 * packs the range, step, start value, title and percentage flag into a Bundle, and c reads them
 * back into fields. n reads the white-theme preference and builds the dialog, and createView sets
 * up the picker from those fields. Saving passes the action key and the picker's value to the
 * listener, if one is set.
 */
package app.picker;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.callback.ActionHandler;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.TempPicker;

public class TempPickerDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    public TempPicker picker;
    public ActionHandler listener;
    public ActionHandler.ActionKey pickerType;
    public boolean whiteTheme = false;
    public double maxTemp, minTemp, step, temperature;
    public String title;
    public boolean percentage = false;

    /**
     * Same as the seven-argument factory, with isPercentage false.
     */
    public static TempPickerDialogFragment newInstance(ActionHandler.ActionKey type, double temperature, double maxTemp, double minTemp, double step, String title) {
        TempPickerDialogFragment f = new TempPickerDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable("type", type);
        args.putDouble("temperature", temperature);
        args.putDouble("maxTemp", maxTemp);
        args.putDouble("minTemp", minTemp);
        args.putDouble("step", step);
        args.putString("title", title);
        args.putBoolean("isPercentage", false);

        f.m(args);
        return f;
    }

    public static TempPickerDialogFragment newInstance(ActionHandler.ActionKey type, double temperature, double maxTemp, double minTemp, double step, String title, boolean isPercentage) {
        TempPickerDialogFragment f = new TempPickerDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable("type", type);
        args.putDouble("temperature", temperature);
        args.putDouble("maxTemp", maxTemp);
        args.putDouble("minTemp", minTemp);
        args.putDouble("step", step);
        args.putString("title", title);
        args.putBoolean("isPercentage", isPercentage);

        f.m(args);
        return f;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // These keys must match the ones written by newInstance; isPercentage falls back to false
        // when it is absent.
        pickerType = (ActionHandler.ActionKey) m().getSerializable("type");
        temperature = m().getDouble("temperature");
        maxTemp = m().getDouble("maxTemp");
        minTemp = m().getDouble("minTemp");
        step = m().getDouble("step");
        title = m().getString("title");
        percentage = m().getBoolean("isPercentage", false);
    }

    /**
     * Uses the fields read in c and the whiteTheme flag set by n before this call. Called earlier,
     * it would get zero values and the non-white layout.
     */
    public View createView() {
        View view = LayoutInflater.from(h()).inflate(whiteTheme ? R.layout.white_temp_picker_dialog : R.layout.temp_picker_dialog, null, false);

        picker = (TempPicker) view.findViewById(R.id.tempPicker);
        picker.setMaxTemp(maxTemp);
        picker.setMinTemp(minTemp);
        picker.setStep(step);
        picker.setTemperature(temperature);
        picker.setPercentage(false);

        view.findViewById(R.id.save).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.temperatureTitle)).setText(title);

        // Percent values have no decimal part, so the decimal column, its top and bottom arrows
        // and the first separator are hidden, and the separator text becomes "%". Otherwise a
        // comma is shown and those views are made visible.
        if (percentage) {
            picker.setPercentage(true);
            ((TextView) view.findViewById(R.id.pickerDot)).setText("%");
            view.findViewById(R.id.pickerTempDec).setVisibility(View.GONE);
            view.findViewById(R.id.pickerTempDecTop).setVisibility(View.GONE);
            view.findViewById(R.id.pickerTempDecBot).setVisibility(View.GONE);
            view.findViewById(R.id.pickerSeparator1).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.pickerDot)).setText(",");
            view.findViewById(R.id.pickerTempDec).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pickerTempDecTop).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pickerTempDecBot).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pickerSeparator1).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        // whiteTheme must be read before createView runs below, because it picks the layout.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));

        Dialog d = new Dialog(h(), whiteTheme ? R.style.WhiteDialogTheme : la());
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.setOnDismissListener(this);
        d.setContentView(createView());
        return d;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // With no listener the value is dropped, but ia() is called either way.
                if (listener != null)
                    listener.handleAction(pickerType, picker.getTemperature());
                ia();
                break;
        }
    }

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }
}
