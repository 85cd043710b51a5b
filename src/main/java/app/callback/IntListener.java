/*
 * Callback for a single int value, plus a sub-interface adding nothing.
 */
package app.callback;

public interface IntListener {

    interface ChildIntListener extends IntListener {

    }
    void onIntValue(int value);
}
