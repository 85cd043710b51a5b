/*
 * Handles a JSON reply whose keys are component names and whose values carry version, hash and
 * file fields. Each entry becomes a FirmwareUpdate, and its version is saved in the update
 * preferences under the component name. The collected array then goes to UpdateChecker's callback
 * if one is set, and the check time is recorded.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirmwareListListener implements Response.Listener<JSONObject> {
	public final Context context;

	public FirmwareListListener(Context context) {
		this.context = context;
	}

	@Override
	public void onResponse(JSONObject response) {
		SharedPreferences pref = UpdateChecker.getPreferences(context);
		Iterator<String> i = response.keys();
		int index = 0;
		// The array is sized to the total key count, so an entry that fails to parse is skipped
		// and leaves a null slot at the end of the array.
		FirmwareUpdate[] firmwares = new FirmwareUpdate[response.length()];
		while (i.hasNext()) {
			String key = i.next();
			FirmwareUpdate firmware = new FirmwareUpdate(key);
			try {
				JSONObject jObject = response.getJSONObject(key);
				firmware.setVersion(jObject.getString("version"));
				firmware.setHash(jObject.getString("hash"));
				firmware.setDownloadLink(jObject.getString("file"));
				firmwares[index++] = firmware;
				pref.edit()
						.putString(firmware.getComponentName(),
								firmware.getVersion()).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(FirmwareListListener.class.toString(), Arrays.toString(firmwares));
		if (UpdateChecker.getCallback() != null) {
			UpdateChecker.getCallback().onUpdateResult(firmwares);
		}
		UpdateChecker.getPreferences(context).edit()
				.putLong("pref_update_checked", System.currentTimeMillis())
				.commit();
	}
}
