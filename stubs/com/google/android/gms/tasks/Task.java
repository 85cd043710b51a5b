// Stand-in for Google Play services' Task: an already completed task; a listener added to it is
// called at once with the result (or exception) it holds.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
