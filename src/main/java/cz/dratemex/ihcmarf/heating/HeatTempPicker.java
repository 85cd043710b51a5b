/*
 * A LinearLayout picker whose four arrow views nudge a double value, shown as an integer part and
 * a two-digit fraction. onFinishInflate binds the two text views and makes this picker the touch
 * listener of each arrow. onTouch times each press: a release within 200 ms calls applyStep once,
 * and longer holds rely on the delayed longPress runnable. applyStep changes the value,
 * ensureRange rounds and clamps it, and updateDisplay renders it. The static accessors expose
 * picker state to the posted runnables.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

import app.dialog.TempArrowImage;
import app.dialog.TempArrowImageCopy;
import app.dialog.RepeatTempChangeTask;

public class HeatTempPicker
extends LinearLayout
implements View.OnTouchListener {
    /**
     * Clamping bounds applied by ensureRange; setTemperature and getTemperature do not enforce
     * them.
     */
    public double minTemp = 15.0;
    public double maxTemp = 32.0;
    public double temperature;
    /**
     * Amount added per press of a decimal arrow, and per press of an integer arrow in percentage
     * mode.
     */
    public double step = 0.1;
    public boolean percentageMode = false;
    public TextView integerText;
    public TextView decimalText;
    public Handler handler = new Handler();
    public Runnable longPress = new RepeatTempChangeTask(this);
    public boolean touchActive;
    /**
     * Holds the press start time, then is overwritten on release with the press duration in
     * milliseconds.
     */
    public long touchDown;
    public int viewId;

    public HeatTempPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Accessors used by the runnables posted from the touch handling.
    public static boolean isTouchActive(HeatTempPicker picker) {
        return picker.touchActive;
    }

    public static int getViewId(HeatTempPicker picker) {
        return picker.viewId;
    }

    public static Runnable getLongPress(HeatTempPicker picker) {
        return picker.longPress;
    }

    public static Handler getHandler(HeatTempPicker picker) {
        return picker.handler;
    }

    public static void performStep(HeatTempPicker picker, int target) {
        picker.applyStep(target);
    }

    public double getTemperature() {
        // Rounds to two decimals and stores the result, so reading the value also normalises drift
        // such as 21.300000000000004 to 21.3.
        this.temperature = (double)Math.round(this.temperature * 100.0) / 100.0;
        return this.temperature;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // integerText and decimalText are only assigned here, so setMaxLength, setSetPercentage,
        // setTemperature and applyStep must run after inflation finishes.
        this.integerText = (TextView)this.findViewById(R.id.pickerTemp);
        this.decimalText = (TextView)this.findViewById(R.id.pickerTempDec);
        this.findViewById(R.id.pickerTempTop).setOnTouchListener(this);
        this.findViewById(R.id.pickerTempBot).setOnTouchListener(this);
        this.findViewById(R.id.pickerTempDecTop).setOnTouchListener(this);
        this.findViewById(R.id.pickerTempDecBot).setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!this.isEnabled()) {
            // Returns true even when disabled, so touches are consumed and not handled.
            return true;
        }
        switch (motionEvent.getActionMasked()) {
            case 0:
            // Action 0 is DOWN and 2 is MOVE; the touchActive guard stops MOVE events from
            // restarting the timer or re-posting longPress.
            case 2: {
                if (this.touchActive) break;
                this.viewId = view.getId();
                this.touchDown = System.currentTimeMillis();
                this.touchActive = true;
                this.handler.postDelayed(this.longPress, 200);
                this.post(new TempArrowImage(this, view));
                break;
            }
            case 1: 
            case 3: {
                // The null token clears every pending callback on this handler, including a queued
                // longPress.
                this.handler.removeCallbacksAndMessages(null);
                this.touchDown = System.currentTimeMillis() - this.touchDown;
                this.touchActive = false;
                // A short press applies a single step; long presses are repeated by the runnable.
                if (this.touchDown < 200) {
                    this.applyStep(view.getId());
                }
                this.post(new TempArrowImageCopy(this, view));
                break;
            }
        }
        return true;
    }

    public void setMaxLength(int length) {
        this.integerText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = (double)Math.round(maxTemp * 100.0) / 100.0;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = (double)Math.round(minTemp * 100.0) / 100.0;
    }

    public void setSetPercentage(boolean arg) {
        this.percentageMode = arg;
        if (this.percentageMode) {
            // 8 is GONE and 0 is VISIBLE; percentage mode hides the fraction and its arrows, and
            // the integer arrows then move by step instead of 1.
            this.decimalText.setVisibility(8);
            ((TextView)this.findViewById(R.id.pickerSeparator1)).setText("%");
            this.findViewById(R.id.pickerTempDecTop).setVisibility(8);
            this.findViewById(R.id.pickerTempDecBot).setVisibility(8);
        } else {
            this.decimalText.setVisibility(0);
            ((TextView)this.findViewById(R.id.pickerSeparator1)).setText(",");
            this.findViewById(R.id.pickerTempDecTop).setVisibility(0);
            this.findViewById(R.id.pickerTempDecBot).setVisibility(0);
        }
    }

    public void setStep(double step) {
        this.step = step;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
        this.updateDisplay();
    }

    public final void updateDisplay() {
        // Values between -1 and 0 truncate to int 0, so "-0" keeps the sign visible, e.g. -0.5
        // shows "-0" and "50".
        if (this.temperature < 0.0 && this.temperature > -1.0) {
            this.integerText.setText("-0");
        } else {
            this.integerText.setText("" + (int)this.temperature);
        }
        // The fraction is taken from the signed remainder and made positive: -2.25 gives
        // round(-25.0) = -25, shown as "25" beside "-2".
        long fraction = Math.round((this.temperature - (double)((int)this.temperature)) * 100.0);
        if (fraction < 0) {
            fraction = Math.abs(fraction);
        }
        this.decimalText.setText(String.format("%02d", (int)fraction));
    }

    public final void applyStep(int target) {
        // target is the id of the touched arrow view; any other id leaves the value unchanged but
        // still rounds, clamps and redraws it.
        switch (target) {
            case R.id.pickerTempTop: {
                if (this.percentageMode) {
                    this.temperature += this.step;
                    break;
                }
                ++this.temperature;
                break;
            }
            case R.id.pickerTempBot: {
                if (this.percentageMode) {
                    this.temperature -= this.step;
                    break;
                }
                this.temperature -= 1.0;
                break;
            }
            case R.id.pickerTempDecTop: {
                this.temperature += this.step;
                break;
            }
            case R.id.pickerTempDecBot: {
                this.temperature -= this.step;
            }
        }
        this.ensureRange();
        this.updateDisplay();
    }

    public final void ensureRange() {
        // Rounding first removes floating-point drift before the bounds check; for example 32.46
        // with maxTemp 32 becomes 32.0.
        this.temperature = (double)Math.round(this.temperature * 100.0) / 100.0;
        if (this.temperature > this.maxTemp) {
            this.temperature = this.maxTemp;
        } else if (this.temperature < this.minTemp) {
            this.temperature = this.minTemp;
        }
    }

}
