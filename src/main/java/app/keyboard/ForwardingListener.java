package app.keyboard;

import callbacks.Callback;
import callbacks.ResultCallback;
import tasks.FailureListener;

// Reports an on-device translation as a non-Gemini result; a failure is
// reported as a null result.
public final class ForwardingListener implements FailureListener, Callback {
    public final ResultCallback delegate;

    public ForwardingListener(ResultCallback callback) {
        delegate = callback;
    }

    @Override
    public void onFailure(Exception e) {
        // The exception is dropped. Null marks failure, and the flag is always FALSE.
        delegate.onTranslated(null, Boolean.FALSE);
    }

    @Override
    public void onComplete(Object id) {
        // The value must be a String or null, or the cast throws.
        delegate.onTranslated((String) id, Boolean.FALSE);
    }
}
