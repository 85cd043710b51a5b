/*
 * Starts a firmware download when a dialog button is clicked, passing the stored update and
 * context to FirmwareUpdate.downloadFor regardless of which button was pressed.
 */
package app.network;

import android.content.Context;
import android.content.DialogInterface;

public class DownloadClickListener implements
		android.content.DialogInterface.OnClickListener {
	
	public final FirmwareUpdate firmware;
	public final Context context;

	public DownloadClickListener(FirmwareUpdate firmware, Context context) {
		this.firmware = firmware;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FirmwareUpdate.downloadFor(firmware,context);
	}
}
