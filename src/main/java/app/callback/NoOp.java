/*
 * Empty class with no fields, constructors or methods declared.
 */
package app.callback;

public class NoOp {
}
