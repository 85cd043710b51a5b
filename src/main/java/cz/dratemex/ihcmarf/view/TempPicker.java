/*
 * A touch-driven numeric picker that shows a temperature as a whole part and a single decimal
 * digit, with up and down arrows for each part. A touch on an arrow starts a press, schedules the
 * repeat runnable after 300 ms and posts an arrow updater. Releasing the arrow cancels everything
 * pending on the handler and, for presses under 300 ms, applies one step through adjustByViewId.
 * Every change, from setTemperature or from an arrow, is rounded to two decimals, clamped to
 * minTemp..maxTemp and then redrawn.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

import app.util.Preferences;
import app.picker.TempPickerArrowUpdater;
import app.picker.TempPickerArrowRefresher;
import app.picker.TempPickerRepeater;

import java.util.Locale;

public class TempPicker extends LinearLayout implements View.OnTouchListener
{
   /**
    * Read from preferences in the constructor; it is never changed elsewhere in this class.
    */
   public boolean     whiteEnabled   = false;
   public TextView tempText;
   public TextView tempDecText;
   public double  temperature;
   public double           minTemp;
   public double           maxTemp;
   public double           step;
   /**
    * Created with the view, so posted runnables run on the looper of the thread that built the
    * view.
    */
   public Handler          handler = new Handler();
   /**
    * Holds the press start time while pressing, then is overwritten with the press duration on
    * release.
    */
   public long             pressStartTime;
   public int              pressedId;
   public boolean          pressing;
   public boolean          percentage = false;
   public OnSecondsChangeListener secondsChangeListener;
   
   public Runnable repeatRunnable = new TempPickerRepeater(this);
   
   
   public static interface OnSecondsChangeListener
   {
   }
   
   public TempPicker(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      // The preference key is the text of the enableWhite string resource.
      whiteEnabled = Preferences.INSTANCE.readBoolean(context.getString(R.string.enableWhite));
   }
   
   public double getTemperature()
   {
      return temperature;
   }
   
   @Override
   public void onFinishInflate()
   {
      // The four arrow views and two text views must exist in the inflated layout, and
      // setTemperature must not be called before this runs, since updateDisplay writes to
      // tempText.
      super.onFinishInflate();
      
      tempText   = (TextView) findViewById(R.id.pickerTemp);
      tempDecText = (TextView) findViewById(R.id.pickerTempDec);
      findViewById(R.id.pickerTempTop).setOnTouchListener(this);
      findViewById(R.id.pickerTempBot).setOnTouchListener(this);
      
      findViewById(R.id.pickerTempDecTop).setOnTouchListener(this);
      findViewById(R.id.pickerTempDecBot).setOnTouchListener(this);
   }
   
   @Override
   public boolean onTouch(View view, MotionEvent event)
   {
      if (!isEnabled())
         return true;
      
      switch (event.getActionMasked())
      {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            // Only the first DOWN or MOVE of a gesture starts a press, so later MOVE events do not
            // reschedule the repeat.
            if (!pressing)
            {
               pressedId          = view.getId();
               pressStartTime = System.currentTimeMillis();
               pressing       = true;
               handler.postDelayed(repeatRunnable, 300);
               post(new TempPickerArrowUpdater(this, view));
            }
            return true;
         
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            // Passing null removes every pending callback on this handler, including the repeat
            // runnable.
            handler.removeCallbacksAndMessages(null);
            pressStartTime = System.currentTimeMillis() - pressStartTime;
            pressing       = false;
            
            // short press changes the value once
            if (pressStartTime < 300)
            {
               // The step uses the id of the view that got the release, not pressedId. For
               // example, down at 0 ms and up at 120 ms gives 120, which is under 300, so the
               // value changes once.
               adjustByViewId(view.getId());
            }
            post(new TempPickerArrowRefresher(this, view));
            return true;
         
         default:
            return true;
      }
   }
   
   /**
    * Nastavi maximalni teplotu
    * 
    * @param maxTemp
    */
   
   public void setMaxTemp(double maxTemp)
   {
      // Rounding to two decimals matches the rounding in clampTemperature, so a value equal to the
      // bound compares exactly.
      this.maxTemp = Math.round(maxTemp * 100.0) / 100.0;
   }
   
   /**
    * Nastavi minimalni teplotu
    * 
    * @param minTempVal
    */
   public void setMinTemp(double minTempVal)
   {
      this.minTemp = Math.round(minTempVal * 100.0) / 100.0;
   }
   
   /**
    * Nastavi listener
    * 
    * @param listener
    */
   public void setOnSecondsChangeListener(OnSecondsChangeListener listener)
   {
      this.secondsChangeListener = listener;
   }
   
   /**
    * Nastavi k jake procente se bude skacat pri pouziti sipky nahoru/dolu
    * 
    * @param percentage
    */
   public void setPercentage(boolean percentage)
   {
      this.percentage = percentage;
   }
   
   /**
    * Nastavi, o kolik se bude menit hodnota
    * 
    * @param step
    */
   public void setStep(double step)
   {
      this.step = step;
   }
   
   /**
    * Nastavi aktualni zobrazenou teplotu
    * 
    * @param temperature
    */
   public void setTemperature(double temperature)
   {
      this.temperature = temperature;
      
      // Until setMinTemp and setMaxTemp are called both bounds are 0, so any value clamps to 0.
      clampTemperature();
      updateDisplay();
   }
   
   public static void adjustPickerByViewId(TempPicker picker, int viewId)
   {
      picker.adjustByViewId(viewId);
   }
   
   public static boolean isWhiteEnabled(TempPicker picker) {
      return picker.whiteEnabled;
   }
   
   public static boolean isPressing(TempPicker picker) {
      return picker.pressing;
   }

   public static int getPressedId(TempPicker picker) {
      return picker.pressedId;
   }
   
   public static Runnable getRepeatRunnable(TempPicker picker) {
      return picker.repeatRunnable;
   }
   
   public static Handler getPickerHandler(TempPicker picker) {
      return picker.handler;
   }
   
   
   public final void updateDisplay()
   {
      // Values strictly between -1 and 0 truncate to 0, so the minus sign is written explicitly.
      if (temperature < 0 && temperature > -1) {
         tempText.setText("-0");
      }else {      
         tempText.setText((int) temperature + " ");
      }
      
      // The fraction is scaled to hundredths and made positive, then the tens digit is shown. For
      // 21.5: 21.5 - 21 = 0.5, which gives 50, then 50 / 10 = 5, so the display reads "21 " and
      // "5". For -2.3 the fraction is about -30, which becomes 30 and shows 3.
      long tempDecimalValue = Math.round((temperature - (int) temperature) * 100);
      if (tempDecimalValue < 0) tempDecimalValue = Math.abs(tempDecimalValue);
      tempDecText.setText(String.format(Locale.getDefault(), "%01d", tempDecimalValue > 0 ? (int) tempDecimalValue / 10 : (int) tempDecimalValue));
   }
   
   public final void adjustByViewId(int viewId)
   {
         // The whole-part arrows move by step in percentage mode and by 1 otherwise, while the
         // decimal arrows always move by step. An unknown id changes nothing but still clamps and
         // redraws.
         switch (viewId)
         {
            case R.id.pickerTempTop:
            temperature += (percentage ? step : 1);
               break;
            case R.id.pickerTempBot:
            temperature -= (percentage ? step : 1);
               break;
            case R.id.pickerTempDecTop:
            temperature += (step);
               break;
            case R.id.pickerTempDecBot:
            temperature -= (step);
            break;
         }
      
      clampTemperature();
      updateDisplay();
   }

   public final void clampTemperature() {
      
      // For example, 20.456 becomes 2045.6, which rounds to 2046, giving 20.46. The maximum is
      // checked first, so if minTemp exceeds maxTemp the result is maxTemp.
      temperature = Math.round(temperature * 100.0) / 100.0;
      
      if (temperature > maxTemp) {
         temperature = maxTemp;
      } else if (temperature < minTemp) {
         temperature = minTemp;
      }
   }
}
