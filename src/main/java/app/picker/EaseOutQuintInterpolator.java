/*
 * Eases out along (t-1)^5 + 1, mapping 0 to 0 and 1 to 1, while 0.5 already gives 0.96875, so
 * motion starts fast and settles.
 */
package app.picker;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        --input;
        return input * input * input * input * input + 1.0F;
    }
}
