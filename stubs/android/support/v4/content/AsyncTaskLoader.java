// Stands in for the Android support library (class android.support.v4.content.AsyncTaskLoader), written from
// the app's calls: runs z() (loadInBackground) on a worker thread and delivers the result on the main thread.
package android.support.v4.content;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AsyncTaskLoader<D> extends Loader<D> {

    private LoadTask task;
    private LoadTask cancellingTask;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public D z() {
        return null;
    }

    public D loadInBackground() {
        return z();
    }

    public void c(D data) {
    }

    public void onCanceled(D data) {
        c(data);
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        task = new LoadTask();
        if (cancellingTask == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected boolean onCancelLoad() {
        if (task == null) {
            return false;
        }
        if (cancellingTask != null) {
            // not started: it waits for the cancelled one
            task = null;
            return false;
        }
        task.cancel(false);
        cancellingTask = task;
        task = null;
        return true;
    }

    class LoadTask extends AsyncTask<Void, Void, D> {
        @Override
        protected D doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            if (task != this) {
                onCanceled(data);
                return;
            }
            task = null;
            if (isAbandoned()) {
                onCanceled(data);
            } else {
                commitContentChanged();
                deliverResult(data);
            }
        }

        @Override
        protected void onCancelled(D data) {
            onCanceled(data);
            if (cancellingTask == this) {
                // the next load starts once the cancelled one is done
                cancellingTask = null;
                if (task != null) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }
}
