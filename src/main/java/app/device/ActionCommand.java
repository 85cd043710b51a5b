/*
 * Serializable holder of an address with key and value string arrays; the constructor stores the
 * given arrays as they are.
 */
package app.device;

import java.io.Serializable;

public class ActionCommand implements Serializable
{
	public String address;
	public String[] keys;
	public String[] values;
	
	public ActionCommand(String[] keys, String[] values, String address)
	{
		this.keys = keys;
		this.values = values;
		this.address = address;
	}
}
