/*
 * Builds scenes, each a set of device action commands, from JSON and broadcasts the results of
 * saving and deleting scenes. Each constructor reads the label, id and icon and then turns the
 * "actions" array into ActionCommand objects through parseActions and parseAction. The enabled
 * flag is shared state: parseAction reads it, so it must be set before parsing for the
 * down-to-stop rewrite to apply. The static notify methods turn a server JSON response into named
 * Intent broadcasts, and a successful delete also removes the scene's rows from SceneTable.
 */
package app.device;

import android.content.Intent;

import app.database.SceneTable;
import cz.dratemex.ihcmarf.common.Application;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Serializable
{
	public enum SceneIcon
	{
		notDefined("notDefined"), holiday("holiday"), house("house"), film("film"), summer("summer"),
		night("night"), rest("rest"), party("party"), romantic("romantic"), light("light"), shutters("shutters"), winter("winter");
	
		public String iconName;
	
		SceneIcon(String iconName)
		{
			this.iconName = iconName;
		}
	
		/**
		 * Matches the name as given or with underscores turned into spaces, and falls back to
		 * notDefined when nothing matches.
		 */
		public static SceneIcon fromName(String iconName)
		{
			String nameCopy = iconName.replace("_", " ");
      
			for(SceneIcon sc : SceneIcon.values())
			{
				if(sc.iconName.equals(iconName)||sc.iconName.equals(nameCopy)) return sc;
			}
			return notDefined;
		}
	
		/**
		 * Changes iconName on the enum constant itself, so the new name is seen by every use of
		 * that constant.
		 */
		public SceneIcon withName(String name)
		{
			iconName = name;
			return this;
		}
	}
	
	public ActionCommand[] commands;
	public EmptyPayload[] sceneActions;
	public SceneIcon icon;
	public boolean enabled = false;
	public boolean active;
	public int sceneIdNumber = -1;
	public long sceneId;
	public String id;
	public String label;
	public String name;
	public String sceneName;
	public String sceneKey;
	public int sceneFlags;
	public int address;
	
	public Scene(JSONObject obj, String name, String key) throws JSONException
	{
		this.id = obj.getString("id");
		this.label = obj.getString("label");
		this.sceneName = name;
		this.sceneKey = key;
		// Runs while enabled is still false from its field initializer, so the down-to-stop
		// rewrite in parseAction does not apply to scenes built here.
		this.commands = parseActions(obj.getJSONArray("actions"));
		this.active = false;
		this.enabled = false;
		this.icon = SceneIcon.notDefined;
		
		if(obj.has("icon_type"))
		{
			// icon_type is a position in SceneIcon.values(): 6 gives rest, and a value at or past
			// the count leaves notDefined.
			if(obj.getInt("icon_type") < SceneIcon.values().length)
			{
				this.icon = SceneIcon.values()[obj.getInt("icon_type")];
			}
		}
		
		// name holds the whole source JSON as text, not a display name.
		this.name = obj.toString();
	}
	
	public static void notifySaveResult(JSONObject response) throws JSONException
	{
		// A missing "result" key counts as a failure.
		boolean result = response.has("result") && response.getBoolean("result");
		
		if(result)
		{
			int id = response.getInt("scene_id");
			Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCENE_SAVE_SUCCESS").putExtra("SCENE_ALTER_SCENE_ID", id));
		}
		else
		{
			Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCENE_SAVE_FAILED"));
		}
	}
	
	public static void notifyDeleteResult(JSONObject response) throws JSONException
	{
		boolean result = response.has("result") && response.getBoolean("result");
		
		if(result)
		{
			String mac = response.getString("mac");
			int id = response.getInt("scene_id");
			
			SceneTable.deleteByScene(id, mac);
			Application.getInstance().sendBroadcast(new Intent("SCENE_DELETE_SUCCESS"));
		}
		else
		{
			// Both err_code checks are separate ifs; any other code sends no broadcast, and a
			// response with no err_code throws JSONException.
			if(response.getInt("err_code") == 254)
			{
				Application.getInstance().sendBroadcast(new Intent("SCENE_DELETE_NOT_EXISTS"));
			}
			
			if(response.getInt("err_code") == 255)
			{
				Application.getInstance().sendBroadcast(new Intent("SCENE_DELETE_FAIL"));
			}
		}
	}
	
	/**
	 * Accepts two entry shapes: {"address": n, "cmd": {...}}, or a single key that is the address
	 * mapped to its command object.
	 */
	public ActionCommand[] parseActions(JSONArray commandsArray) throws JSONException
	{
		String address, command;
		JSONObject data;
		ActionCommand[] commands = new ActionCommand[commandsArray.length()];
		
		for(int i = 0, len = commandsArray.length(); i < len; ++i)
		{
			JSONObject tmpObj = commandsArray.getJSONObject(i);
			
			if(tmpObj.has("cmd") && tmpObj.has("address"))
			{
				address = String.valueOf(tmpObj.getLong("address"));
				data = tmpObj.getJSONObject("cmd");
			}
			else
			{
				// Takes only the first key, so any extra keys in the entry are ignored.
				address = tmpObj.keys().next();
				data = tmpObj.getJSONObject(address);
			}
			
			commands[i] = parseAction(address, data);
		}
		
		return commands;
	}
	
	public Scene()
	{
		
	}
	
	public Scene(JSONObject scene, String sceneKey) throws JSONException
	{
		this.label = scene.getString("label");
		this.icon = SceneIcon.notDefined;
		this.sceneKey = sceneKey;
		
		// With scene_id the id is that number; without it the id is label and sceneKey joined by
		// ";", and sceneIdNumber stays -1.
		if(scene.has("scene_id"))
		{
			this.sceneIdNumber = scene.getInt("scene_id");
			this.id =  String.valueOf(sceneIdNumber);
		}
		else
		{
			this.id = this.label + ";" + this.sceneKey;
		}
		
		// The JSON address value is never read: without the key, address takes sceneIdNumber; with
		// it, address stays 0.
		if(!scene.has("address"))
		{
			address = sceneIdNumber;
		}
		
		if(scene.has("icon_type"))
		{
			if(scene.getInt("icon_type") < SceneIcon.values().length)
			{
				this.icon = SceneIcon.values()[scene.getInt("icon_type")];
			}
		}
		
		// Set before parseActions so the down-to-stop rewrite applies to these commands.
		this.enabled = true;
		this.active = false;
		this.commands = parseActions(scene.getJSONArray("actions"));
	}
	
	/**
	 * Builds parallel key and value arrays in the order the JSON keys are iterated, with the value
	 * at each index belonging to the key at the same index.
	 */
	public final ActionCommand parseAction(String address, JSONObject data) throws JSONException
	{
		ActionCommand actionCommand;
		Iterator<String> keys = data.keys();
		String[] actionValues = new String[data.length()];
		String[] actionKeys = new String[data.length()];
		int i = 0;
		
		if(data.has("rgba"))
		{
			// An rgba array is expanded into four named keys taken from indices 0 to 3, and the
			// arrays are resized to fit them.
			JSONObject rgbaDummy = new JSONObject();
			rgbaDummy.put("red", data.getJSONArray("rgba").getInt(0));
			rgbaDummy.put("green", data.getJSONArray("rgba").getInt(1));
			rgbaDummy.put("blue", data.getJSONArray("rgba").getInt(2));
			rgbaDummy.put("brightness", data.getJSONArray("rgba").getInt(3));
			data = rgbaDummy;
			actionValues = new String[data.length()];
			actionKeys = new String[data.length()];
			keys = data.keys();
		}
		
		while(keys.hasNext())
		{
			String key = keys.next();
			String value = data.getString(key);
			
			// "down" with value 0 is turned into a stop command
			if (key.equalsIgnoreCase("down")&&(value.equalsIgnoreCase("0")) && this.enabled)
			{
				// For example, {"down": 0} becomes key "stop" with value "1", but only when
				// enabled is already true at parse time.
				key = "stop";
				value = "1";
			}
				
			actionKeys[i] = key;
			actionValues[i] = value;
			++i;
		}
		
		actionCommand = new ActionCommand(actionKeys, actionValues, address);
		
		return actionCommand;
	}
}
