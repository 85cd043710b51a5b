// Stands in for the Android support library (class android.support.design.widget.TextInputEditText), written
// from the app's calls: an EditText.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextInputEditText extends EditText {

    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
