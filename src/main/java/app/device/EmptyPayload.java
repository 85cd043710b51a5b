/*
 * Fieldless serializable class, so instances carry no state when serialized.
 */
package app.device;

import java.io.Serializable;

public class EmptyPayload implements Serializable {
}
