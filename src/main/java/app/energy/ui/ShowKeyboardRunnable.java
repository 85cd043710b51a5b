/*
 * Shows the soft keyboard for the given input field when run, getting the input method service
 * from the object the fragment's h() returns.
 */
package app.energy.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ShowKeyboardRunnable implements Runnable {
    public final ElanSearchFragment fragment;
    public final EditText input;

    public ShowKeyboardRunnable(ElanSearchFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void run() {
        // When h() yields null at run time, the keyboard request is skipped instead of throwing.
        if (fragment.h() == null) {
            return;
        }
        InputMethodManager mgr = (InputMethodManager) fragment.h().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard with no extra show flags.
        mgr.showSoftInput(input, 0);
    }
}
