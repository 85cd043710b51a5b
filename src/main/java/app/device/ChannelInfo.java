/*
 * Serializable holder for one channel's label, value, value type, unit and index.
 */
package app.device;

import java.io.Serializable;

public class ChannelInfo implements Serializable {

    public String label;
    public String value;
    public Room.RoomType valueType;
    public String unit;
    public int index;
}
