/*
 * Declares an empty public class in the device package, without members.
 */
package app.device;

public class DeviceTypeMapping {
}
