/*
 * A touch-driven hour, minute and second picker that keeps its value in three int fields and shows
 * each as a two-digit text. Touches on the six arrow views go through onTouch, which posts
 * longPressTask 300 ms after a press and cancels it on release; a release before then steps once
 * via stepForViewId. Each step first passes the candidate value to clampToRange, which snaps the
 * fields to minSeconds or maxSeconds and redraws when out of range. Otherwise the field changes
 * with carry or borrow, and updateDisplay redraws and notifies changeListener. onFinishInflate
 * must run before the setters or steps, since they use the views it looks up.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

import app.util.Preferences;
import app.picker.PickerArrowRefresher;
import app.picker.PickerArrowRefresherAlt;
import app.picker.PickerAutoRepeat;

import java.text.DecimalFormat;

public class NumberPicker extends LinearLayout implements View.OnTouchListener {

	public boolean hourEnabled = true;
	public TextView hourView;
	public TextView minuteView;
	public TextView secondView;

	public int hours;
	public int minutes;
	public int seconds;
	public int minSeconds;
	public int maxSeconds;

	public Handler pressHandler = new Handler();
	public Runnable longPressTask = new PickerAutoRepeat(this);

	public boolean pressed;
	public int pressedViewId;
	/**
	 * Holds the press start time while a press is active; on release it is overwritten with the
	 * press duration in milliseconds.
	 */
	public long pressStartTime;
	public DecimalFormat formatter = new DecimalFormat("#00");

	public boolean whiteTheme = false; 
	
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		whiteTheme =  Preferences.INSTANCE.readBoolean(context.getString(R.string.enableWhite));
	}
	
	/**
	 * Whole minutes with seconds dropped, e.g. 1 h 5 min 40 s gives 65.
	 */
	public int getMinutes(){
		return hours * 60 + minutes;
	}
	
	public int getSeconds(){
		return hours * 3600 + minutes * 60 + seconds;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		hourView = (TextView) findViewById(R.id.pickerHour);
		minuteView = (TextView) findViewById(R.id.pickerMinute);
		secondView = (TextView) findViewById(R.id.pickerSecond);

		findViewById(R.id.pickerHourTop).setOnTouchListener(this);
		findViewById(R.id.pickerHourBot).setOnTouchListener(this);
		findViewById(R.id.pickerMinuteTop).setOnTouchListener(this);
		findViewById(R.id.pickerMinuteBot).setOnTouchListener(this);
		findViewById(R.id.pickerSecondsTop).setOnTouchListener(this);
		findViewById(R.id.pickerSecondsBot).setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(!isEnabled()){
			return true;
		}
		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// MOVE events keep arriving during a press, so only the first DOWN or MOVE records the
			// press and posts the delayed task and refresher, once per press.
			if (!pressed) {
				pressedViewId = view.getId();
				pressStartTime = System.currentTimeMillis();
				pressed = true;
				pressHandler.postDelayed(longPressTask, 300);

				post(new PickerArrowRefresher(this,view));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Clears every pending callback on this handler, including longPressTask, so no
			// delayed step runs after release.
			pressHandler.removeCallbacksAndMessages(null);
			pressStartTime = System.currentTimeMillis() - pressStartTime;
			pressed = false;
			// a short press steps once, a long press is repeated by longPressTask
			if (pressStartTime < 300) {
				stepForViewId(view.getId());
			}
			post(new PickerArrowRefresherAlt(this, view));
			break;
		default:
			break;
		}

		return true;
	}


	public void setMaxSeconds(int seconds) {
		maxSeconds = seconds;

		// A maximum under one hour, e.g. 3599 / 3600 = 0, keeps hours at zero. The hour text is
		// dimmed to 30% alpha by a zero-length fill-after animation, and both hour arrows lose
		// their touch listener.
		if (maxSeconds / 3600 == 0) {
			hourEnabled = false;
			hourView.setText("--");

			AlphaAnimation disabledAnim = new AlphaAnimation(0.3f, 0.3f);
			disabledAnim.setDuration(0l);
			disabledAnim.setFillAfter(true);
			hourView.startAnimation(disabledAnim);

			View topView = findViewById(R.id.pickerHourTop);
			topView.setOnTouchListener(null);
			topView.startAnimation(disabledAnim);

			View botView = findViewById(R.id.pickerHourBot);
			botView.setOnTouchListener(null);
			disabledAnim.setDuration(0l);
			disabledAnim.setFillAfter(true);
			botView.startAnimation(disabledAnim);
		}
	}

	public void setMinSeconds(int seconds){
		minSeconds = seconds;
		// Re-checks the current value so it is raised to the new minimum at once if it falls below
		// it.
		clampToRange(hours, minutes, this.seconds);
	}
	
	
	public final void stepForViewId(int viewId) {
		switch (viewId) {
		case R.id.pickerHourTop:
			// A true result means the fields were already snapped to a bound and redrawn, so the
			// normal step is skipped.
			if (clampToRange(hours + 1, minutes, seconds))
				return;
			++hours;
			break;
		case R.id.pickerHourBot:
			if (clampToRange(hours - 1, minutes, seconds))
				return;
			--hours;
			break;
		case R.id.pickerMinuteTop:
			if (clampToRange(hours, minutes + 1, seconds))
				return;
			++minutes;
			// Carry, e.g. 0:59 plus one minute becomes 1:00.
			if (minutes == 60) {
				++hours;
				minutes = 0;
			}
			break;
		case R.id.pickerMinuteBot:
			if (clampToRange(hours, minutes - 1, seconds))
				return;
			--minutes;
			// Borrow, e.g. 1:00 minus one minute becomes 0:59.
			if (minutes < 0) {
				--hours;
				minutes = 59;
			}
			break;
		case R.id.pickerSecondsTop:
			if(clampToRange(hours, minutes, seconds + 1))
				return;
			++seconds;
			if(seconds == 60){
				minutes++;
				seconds = 0;
				if (minutes == 60) {
					++hours;
					minutes = 0;
				}
			}
			
			break;
		case R.id.pickerSecondsBot:
			if(clampToRange(hours, minutes, seconds - 1))
				return;
			--seconds;
			// Seconds borrow from minutes, which may in turn borrow from hours.
			if(seconds < 0){
				minutes --;
				seconds = 59;
				if (minutes < 0) {
					--hours;
					minutes = 59;
				}
			}
			
			break;
		default:
			break;
		}

		updateDisplay();
	}

	public final void updateDisplay() {
		if (hourEnabled)
			hourView.setText(formatter.format(hours));

		minuteView.setText(formatter.format(minutes));
		secondView.setText(formatter.format(seconds));

		// The listener fires on every redraw, including clamps and setSeconds.
		if (changeListener != null)
			changeListener.onSecondsChanged(hours, minutes, seconds);
	}

	public final boolean clampToRange(int h, int m, int s) {
		// The maximum is tested before the minimum, so a value above maxSeconds snaps to it.
		int secs = h * 3600 + m * 60 + s;

		if (secs > maxSeconds) {
			// Splits the bound into fields, e.g. maxSeconds 5400 gives 1 h, (5400 - 3600) / 60 =
			// 30 min, 0 s.
			hours = maxSeconds / 3600;
			minutes = (maxSeconds - (hours * 3600)) / 60;
			seconds = maxSeconds % 60;
			updateDisplay();
			return true;
		}
		if(secs < minSeconds){
			hours = minSeconds / 3600;
			minutes = (minSeconds - (hours * 3600)) / 60;
			seconds = minSeconds % 60;
			updateDisplay();
			return true;
		}
		return false;
	}

	public SecondsChangeListener changeListener;

	public interface SecondsChangeListener {
		void onSecondsChanged(int hour, int minute, int second);
	}

	public void setOnSecondsChangeListener(SecondsChangeListener listener) {
		changeListener = listener;
	}

	public static boolean isWhiteTheme(NumberPicker picker) {
		return picker.whiteTheme;
	}

	public void setSeconds(Integer totalSeconds) {
		// Values below minSeconds are raised to it before splitting, e.g. 3725 gives 1 h, 2 min, 5
		// s.
		if(totalSeconds < minSeconds){
			totalSeconds = minSeconds;
		}
		
		hours = totalSeconds / 3600;
		minutes = (totalSeconds - hours * 3600) / 60;
		seconds = totalSeconds % 60;
		updateDisplay();
	}
}
