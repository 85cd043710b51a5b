/*
 * Serializable record of one channel's display and tracking fields, set directly.
 */
package app.device;

import java.io.Serializable;

public class ChannelInfo2 implements Serializable {
	/**
	 * Starts hidden.
	 */
	public boolean visible = false;
	public String title;
	public String iconName;
	public int width;
	public int height;
	public int index;
    public long updatedAt;
    public long id;
}
