/*
 * A started service that shows a floating microphone icon over other apps and runs speech
 * recognition, changing the icon by recognition state. The overlay is added at the position saved
 * under lastX and lastY, and its touches go to a VoiceOverlay. Results are broadcast as a
 * VOICE_ACTION intent carrying the recognizer's bundle, and resetRunnable is posted two seconds
 * later. onDestroy removes the overlay and stops, cancels and destroys the recognizer.
 */
package cz.dratemex.ihcmarf.voice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;

import app.util.Preferences;
import app.voice.VoiceOverlay;
import app.voice.SteadyIconRunnable;

public class VoicePopUp extends Service implements RecognitionListener {

    public WindowManager     windowManager;
    public SpeechRecognizer  speechRecognizer;
    public ImageView         imageView;
    
    public Runnable resetRunnable = new SteadyIconRunnable(this);
    
    public static ImageView getImageView(VoicePopUp popUp) {
        return popUp.imageView;
    }

    public static WindowManager getWindowManager(VoicePopUp popUp) {
        return popUp.windowManager;
    }

    public static SpeechRecognizer getSpeechRecognizer(VoicePopUp popUp) {
        return popUp.speechRecognizer;
    }

    public static Runnable getResetRunnable(VoicePopUp popUp) {
        return popUp.resetRunnable;
    }
    
    @Override
    public IBinder onBind(Intent p1) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        
        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.hlas_steady);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        
        // FLAG_NOT_FOCUSABLE keeps key input with the windows beneath the overlay, and TYPE_PHONE
        // lets it sit above app windows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE, 
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);            
            
            // With top-left gravity, x and y are offsets in pixels from the screen's top-left
            // corner.
            params.gravity = Gravity.TOP | Gravity.LEFT;        
            params.x = Preferences.INSTANCE.readInteger("lastX");
            params.y = Preferences.INSTANCE.readInteger("lastY");
            
            imageView.setOnTouchListener(new VoiceOverlay(this, this, params));
        

        windowManager.addView(imageView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed before the recognizer is released; the null check covers an
        // imageView that was never set.
        if (imageView!=null)windowManager.removeView(imageView);
        speechRecognizer.stopListening();
        speechRecognizer.cancel();
        speechRecognizer.destroy();
    }

    /**
     * nepouzivane
     */

    @Override
    public void onBufferReceived(byte[] p1) {}

    @Override
    public void onEvent(int p1, Bundle p2) {}

    @Override
    public void onPartialResults(Bundle p1) {}

    @Override
    public void onReadyForSpeech(Bundle p1) {}

    @Override
    public void onRmsChanged(float p1) {}

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onEndOfSpeech() {
        // Speech has ended, so the icon switches to the analyzing image until onResults or
        // onError.
        imageView.setImageResource(R.drawable.hlas_analyzing);
    }

    @Override
    public void onError(int err) {
        // Any recognizer error puts the icon back to the idle image and logs the numeric code.
        imageView.setImageResource(R.drawable.hlas_steady);
        Log.e("error", err + "");
    }

    @Override
    public void onResults(Bundle p1) {
        Log.e(null, "results");
        imageView.setImageResource(R.drawable.hlas_ok);
        Intent i = new Intent("VOICE_ACTION");
        // Every extra of the results bundle is copied onto the broadcast intent, so receivers read
        // results with the recognizer's own keys.
        i.putExtras(p1);
        sendBroadcast(i);
        
        // Posted on the icon view so it runs on the UI thread two seconds after the success image
        // is shown.
        imageView.postDelayed(resetRunnable, 2000);
    }
    

}
