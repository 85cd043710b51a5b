// Stands in for the barcode-scanner library zxing-android-embedded (class IntentIntegrator), written from
// the app's calls: it asks a scanner activity for a QR code and reads the scanned text from the result.
// The scanner itself (a camera screen) is not part of this stand-in: no activity answers the request here.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private final Activity activity;
    private final Intent intent = new Intent("com.google.zxing.client.android.SCAN");

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public final IntentIntegrator setDesiredBarcodeFormats(Collection<String> formats) {
        intent.putExtra("SCAN_FORMATS", String.join(",", formats));
        return this;
    }

    public final IntentIntegrator setPrompt(String prompt) {
        intent.putExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    public final IntentIntegrator setCameraId(int cameraId) {
        intent.putExtra("SCAN_CAMERA_ID", cameraId);
        return this;
    }

    public final IntentIntegrator setBeepEnabled(boolean enabled) {
        intent.putExtra("BEEP_ENABLED", enabled);
        return this;
    }

    public final IntentIntegrator setBarcodeImageEnabled(boolean enabled) {
        intent.putExtra("BARCODE_IMAGE_ENABLED", enabled);
        return this;
    }

    public final void initiateScan() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
        }
        return new IntentResult(null);
    }
}
