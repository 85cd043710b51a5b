// Stands in for the Android support library (class android.support.v4.content.CursorLoader), written from
// the app's calls: queries the content resolver in the background and follows the cursor's changes.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorLoader extends AsyncTaskLoader<Cursor> {

    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private Cursor cursor;

    public CursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Cursor z() {
        Cursor result = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (result != null) {
            result.getCount();
            result.registerContentObserver(observer);
        }
        return result;
    }

    @Override
    public void b(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.b(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    public void p() {
        if (cursor != null) {
            b(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    public void q() {
        cancelLoad();
    }

    @Override
    public void c(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    public void o() {
        q();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
