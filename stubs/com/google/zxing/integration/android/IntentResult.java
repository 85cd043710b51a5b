// Stands in for the barcode-scanner library zxing-android-embedded (class IntentResult): the scanned text.
package com.google.zxing.integration.android;

public final class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
