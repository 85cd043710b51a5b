/*
 * Drag-aware touch handler for the floating voice button. The drag base class supplies moved
 * layout parameters, which updateLayout applies to the pop-up's image view through the pop-up's
 * window manager. A single tap starts free-form speech recognition in the device's language,
 * switching the icon to the recording image just before listening starts.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.WindowManager;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.voice.VoicePopUp;

import app.callback.DragTouchHandler;

import java.util.Locale;

public class VoiceOverlay extends DragTouchHandler {
    public final VoicePopUp popUp;

    public VoiceOverlay(VoicePopUp popUp, Context context, WindowManager.LayoutParams wmParams) {
        super(context, wmParams);
        this.popUp = popUp;
    }

    @Override
    public void updateLayout(WindowManager.LayoutParams wmParams) {
        VoicePopUp.getWindowManager(popUp).updateViewLayout(VoicePopUp.getImageView(popUp), wmParams);
    }

    @Override
    public void onSingleTap() {
        // Only the language part of the locale (e.g. "cs" from "cs_CZ")
        String lang = Locale.getDefault().toString();
        // A locale string with no underscore, such as "en", is used whole.
        if (lang.contains("_")) {
            lang = lang.substring(0, lang.indexOf("_"));
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, popUp.getPackageName());

        VoicePopUp.getImageView(popUp).setImageResource(R.drawable.hlas_recording);

        VoicePopUp.getSpeechRecognizer(popUp).startListening(intent);
        // Drops any pending post of the pop-up's reset runnable from the image view's queue, after
        // listening has been started.
        VoicePopUp.getImageView(popUp).removeCallbacks(VoicePopUp.getResetRunnable(popUp));
    }
}
