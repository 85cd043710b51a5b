/*
 * Two-method contract for starting and stopping an implementing object.
 */
package app.callback;

public interface Startable {
    void start();
    void stop();
}
