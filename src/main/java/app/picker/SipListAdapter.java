/*
 * Shows doorbells from a cursor as list rows. b inflates a row layout chosen by the white-theme
 * preference, which is read once in the constructor, and a fills the row from the current cursor
 * position. The adapter starts with no cursor, so rows appear only after one is supplied.
 */
package app.picker;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.database.DoorbellTable;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;

public class SipListAdapter extends android.support.v4.widget.CursorAdapter {

    public LayoutInflater inflater;
    public boolean whiteTheme = false;

    public SipListAdapter(Context context) {
        super(context, null, false);
        whiteTheme = Preferences.INSTANCE.readBoolean(context.getString(R.string.enableWhite));
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void a(View view, Context context, Cursor cursor) {
        DoorbellTable.Doorbell doorbell = DoorbellTable.fromCursor(cursor);

        ((TextView) view.findViewById(R.id.sipText)).setText(doorbell.name);

        // Storing the Doorbell as the tag lets code holding the row view get the whole record, not
        // just the name.
        view.setTag(doorbell);
    }

    @Override
    public View b(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(whiteTheme ? R.layout.white_item_sip_list_main : R.layout.item_sip_list_main, parent, false);
    }
}
