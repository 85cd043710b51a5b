/*
 * Serializable title and value pair with a disabled flag and row id.
 */
package app.device;

import java.io.Serializable;

public class StoredRecord implements Serializable {
    public String title;
    public String value;
    public boolean disabled = false;
    public long rowId = -1;
}
