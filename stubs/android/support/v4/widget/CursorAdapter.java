// Stands in for the Android support library (class android.support.v4.widget.CursorAdapter), written from the
// app's calls. It is the framework's CursorAdapter; b(Context, Cursor, ViewGroup) and a(View, Context, Cursor)
// are the names the app overrides for newView() and bindView(), b(Cursor) the name it calls for swapCursor().
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public abstract class CursorAdapter extends android.widget.CursorAdapter {

    public CursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    public CursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return b(context, cursor, parent);
    }

    public View b(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        a(view, context, cursor);
    }

    public void a(View view, Context context, Cursor cursor) {
    }

    public Cursor b(Cursor cursor) {
        return swapCursor(cursor);
    }
}
