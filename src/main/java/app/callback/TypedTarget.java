/*
 * ActionTarget that accepts an arbitrary value paired with an int resId.
 */
package app.callback;

public interface TypedTarget extends ActionTarget {
    void setTypedValue(Object value, int resId);
}
