// Stands in for the Android support library (class android.support.v4.app.LoaderManager), written from the
// app's calls. It wraps the framework's loader manager; the short names are the ones the app calls.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LoaderManager extends android.app.LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        default void onLoadFinished(Loader<D> loader, D data) {
            a(loader, data);
        }

        default void onLoaderReset(Loader<D> loader) {
            a(loader);
        }

        default void a(Loader<D> loader, D data) {
        }

        default void a(Loader<D> loader) {
        }
    }

    final android.app.LoaderManager manager;

    public LoaderManager(android.app.LoaderManager manager) {
        this.manager = manager;
    }

    public <D> Loader<D> a(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return initLoader(id, args, callbacks);
    }

    public <D> Loader<D> b(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return restartLoader(id, args, callbacks);
    }

    public void a(int id) {
        destroyLoader(id);
    }

    public Loader b(int id) {
        return (Loader) getLoader(id);
    }

    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) manager.initLoader(id, args, new Callbacks<D>(callbacks));
    }

    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) manager.restartLoader(id, args, new Callbacks<D>(callbacks));
    }

    @Override
    public <D> android.content.Loader<D> initLoader(int id, Bundle args, android.app.LoaderManager.LoaderCallbacks<D> callbacks) {
        return manager.initLoader(id, args, callbacks);
    }

    @Override
    public <D> android.content.Loader<D> restartLoader(int id, Bundle args, android.app.LoaderManager.LoaderCallbacks<D> callbacks) {
        return manager.restartLoader(id, args, callbacks);
    }

    @Override
    public void destroyLoader(int id) {
        manager.destroyLoader(id);
    }

    @Override
    public <D> android.content.Loader<D> getLoader(int id) {
        return manager.getLoader(id);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        manager.dump(prefix, fd, writer, args);
    }

    // hands the framework's callbacks on to the app's
    static class Callbacks<D> implements android.app.LoaderManager.LoaderCallbacks<D> {
        private final LoaderCallbacks<D> callbacks;

        Callbacks(LoaderCallbacks<D> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
            return callbacks.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(android.content.Loader<D> loader, D data) {
            callbacks.onLoadFinished((Loader<D>) loader, data);
        }

        @Override
        public void onLoaderReset(android.content.Loader<D> loader) {
            callbacks.onLoaderReset((Loader<D>) loader);
        }
    }
}
