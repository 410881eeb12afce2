package app.keyboard;

import callbacks.Callback;
import callbacks.ResultCallback;

// Passes a translation result on to a single-argument callback: kind 0 to the
// API key tester, any other kind to the wrapped callback.
public final class CallbackAdapter implements ResultCallback {
    public final Callback delegate;
    public final int kind;

    public CallbackAdapter(Callback callback, int kind) {
        this.kind = kind;
        this.delegate = callback;
    }

    @Override
    public void onTranslated(Object value, Boolean gemini) {
        // The Gemini flag is dropped. The value must be a String or null.
        switch (kind) {
        case 0:
            ((ApiKeyTester) delegate).onComplete((String) value);
            return;
        default:
            delegate.onComplete((String) value);
            return;
        }
    }
}
