package app.scene.ui;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

// Deselects the first button, selects the second and closes any open time picker, storing its seconds.
public class TimerCancelClickListener implements android.view.View.OnClickListener {

    public final SourceForProtocol host;
    public final iProtocol.ActionState flagOne;
    public final android.widget.Button buttonOne;
    public final android.widget.Button buttonTwo;
    public final iProtocol.ActionState flagTwo;
    public final iProtocol.ActionState secondsOne;
    public final cz.dratemex.ihcmarf.view.NumberPicker pickerOne;
    public final android.widget.Button buttonThree;
    public final iProtocol.ActionState flagThree;
    public final iProtocol.ActionState secondsTwo;
    public final cz.dratemex.ihcmarf.view.NumberPicker pickerTwo;
    public final android.widget.Button buttonFour;

    public TimerCancelClickListener(SourceForProtocol hostIn, iProtocol.ActionState flagOneIn, android.widget.Button buttonOneIn,
                    android.widget.Button buttonTwoIn, iProtocol.ActionState flagTwoIn, iProtocol.ActionState secondsOneIn,
                    cz.dratemex.ihcmarf.view.NumberPicker pickerOneIn, android.widget.Button buttonThreeIn, iProtocol.ActionState flagThreeIn,
                    iProtocol.ActionState secondsTwoIn, cz.dratemex.ihcmarf.view.NumberPicker pickerTwoIn, android.widget.Button buttonFourIn) {
        host = hostIn;
        flagOne = flagOneIn;
        buttonOne = buttonOneIn;
        buttonTwo = buttonTwoIn;
        flagTwo = flagTwoIn;
        secondsOne = secondsOneIn;
        pickerOne = pickerOneIn;
        buttonThree = buttonThreeIn;
        flagThree = flagThreeIn;
        secondsTwo = secondsTwoIn;
        pickerTwo = pickerTwoIn;
        buttonFour = buttonFourIn;
    }

    @Override
    public void onClick(android.view.View v) {
		flagOne.value = false;
		buttonOne.setBackgroundResource(SourceForProtocol.getWhiteEnabled( host) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
		buttonOne.setTextColor(host.getResources().getColor(android.R.color.white));
		buttonTwo.setBackgroundResource(SourceForProtocol.getWhiteEnabled( host) ? R.drawable.purple_button : R.drawable.blue_button);
		buttonTwo.setTextColor(SourceForProtocol.getWhiteEnabled( host) ? host.getResources().getColor(R.color.white_grey_to_white_click) : host.getResources().getColor(android.R.color.white));
		middleClick(v);
    }

    private void middleClick(View v) {
		if ((Boolean) flagTwo.value) {
			flagTwo.value = false;
			secondsOne.value = pickerOne.getSeconds();
			buttonThree.setBackgroundResource(SourceForProtocol.getWhiteEnabled( host) ? R.drawable.purple_button : R.drawable.blue_button);
			buttonThree.setTextColor(SourceForProtocol.getWhiteEnabled( host) ? host.getResources().getColor(R.color.white_grey_to_white_click) : host.getResources().getColor(android.R.color.white));
		}
		if ((Boolean) flagThree.value) {
			flagThree.value = false;
			secondsTwo.value = pickerTwo.getSeconds();
			buttonFour.setBackgroundResource(SourceForProtocol.getWhiteEnabled( host ) ? R.drawable.purple_button : R.drawable.blue_button);
			buttonFour.setTextColor(SourceForProtocol.getWhiteEnabled( host) ? host.getResources().getColor(R.color.white_grey_to_white_click) : host.getResources().getColor(android.R.color.white));
		}
    }
}
