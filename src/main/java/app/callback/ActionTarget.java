/*
 * Empty marker interface with no methods; TypedTarget extends it.
 */
package app.callback;

public interface ActionTarget {
}
