/*
 * Runnable that asks the InputMethodManager, taken from the system services of h(), to show the
 * soft keyboard for the given EditText; it does nothing if h() gives null when it runs.
 */
package app.elan.cloud;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ShowKeyboardRunnable implements Runnable
{
    public final ElanSearchFragment fragment;
    public final EditText editText;

    public ShowKeyboardRunnable(ElanSearchFragment fragment, EditText editText)
    {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void run()
    {
        if (fragment.h() == null) {
            return;
        }
        ((InputMethodManager)fragment.h().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, 0);
    }

}
