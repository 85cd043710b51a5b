/*
 * Declares just the content URI for the ips path, with no helper methods of its own.
 */
package app.database;

import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.provider.DatabaseProvider;

public class IpTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/ips");

}
