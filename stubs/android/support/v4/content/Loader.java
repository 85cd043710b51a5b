// Stands in for the Android support library (class android.support.v4.content.Loader), written from the
// app's calls. It is a framework loader; the short names are the ones the app's loaders call and override.
package android.support.v4.content;

import android.content.Context;

public class Loader<D> extends android.content.Loader<D> {

    public Loader(Context context) {
        super(context);
    }

    public Context f() {
        return getContext();
    }

    public int g() {
        return getId();
    }

    public void u() {
        stopLoading();
    }

    public boolean i() {
        return isReset();
    }

    public boolean j() {
        return isStarted();
    }

    public void e() {
        forceLoad();
    }

    public boolean v() {
        return takeContentChanged();
    }

    @Override
    public void deliverResult(D data) {
        b(data);
    }

    public void b(D data) {
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        p();
    }

    public void p() {
    }

    @Override
    protected void onStopLoading() {
        q();
    }

    public void q() {
    }

    @Override
    protected void onReset() {
        o();
    }

    public void o() {
    }
}
