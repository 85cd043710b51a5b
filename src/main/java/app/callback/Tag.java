/*
 * Empty marker interface with no methods, usable purely as a type.
 */
package app.callback;

public interface Tag {
}
