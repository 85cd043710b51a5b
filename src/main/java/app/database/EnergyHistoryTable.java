/*
 * Exposes the content URI and a projection of device UID, millisecond date and history data for
 * querying the energy_history table.
 */
package app.database;

import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.provider.DatabaseProvider;

public class EnergyHistoryTable implements BaseColumns {
	
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/energy_history");
	
	public static final String[] projection = { "deviceUID", "dateInMilis", "historyData"};

}
