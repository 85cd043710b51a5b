/*
 * Shows a seconds NumberPicker in a dialog and reports the chosen count to an ActionHandler. It
 * follows the same argument, creation and save sequence as the temperature dialog, with whiteTheme
 * read in n before createView chooses the layout.
 */
package app.picker;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import app.callback.ActionHandler;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class TimePickerDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    public ActionHandler listener;
    public ActionHandler.ActionKey pickerType;
    public NumberPicker numberPicker;
    public String text = "";
    public boolean whiteTheme = false;
    public int seconds;

    public static TimePickerDialogFragment newInstance(ActionHandler.ActionKey type, int seconds) {
        TimePickerDialogFragment f = new TimePickerDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable("type", type);
        args.putInt("seconds", seconds);


        f.m(args);
        return f;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        pickerType = (ActionHandler.ActionKey) m().getSerializable("type");
        seconds = m().getInt("seconds");
    }

    public View createView() {
        View view = LayoutInflater.from(h()).inflate(whiteTheme ? R.layout.white_time_picker_dialog : R.layout.time_picker_dialog, null, false);

        numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        numberPicker.setMinSeconds(0);
        // The picker range is 0 to 86400 seconds, one full day, and the start value comes from the
        // arguments.
        numberPicker.setMaxSeconds(86400);
        numberPicker.setSeconds(seconds);


        view.findViewById(R.id.save).setOnClickListener(this);

        return view;
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));

        Dialog d = new Dialog(h(), whiteTheme ? R.style.WhiteDialogTheme : la());
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.setOnDismissListener(this);
        d.setContentView(createView());
        return d;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Both the text and the callback are skipped when no listener is set.
                if (listener != null) {
                    // Splits the seconds into whole hours and leftover minutes, dropping the
                    // remaining seconds. For example, 3725 gives 1 hour and (3725 - 3600) / 60 = 2
                    // minutes, so the text is "1:2", with no zero padding.
                    int hours = (numberPicker.getSeconds() / 3600);
                    int minutes = (numberPicker.getSeconds() - hours * 3600) / 60;
                    text = String.format(hours + ":" + minutes);
                    // The listener receives the raw seconds, not the formatted text.
                    listener.handleAction(pickerType, numberPicker.getSeconds());
                }
                ia();
                break;
        }
    }

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }
}
