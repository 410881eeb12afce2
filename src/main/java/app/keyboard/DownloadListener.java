package app.keyboard;

import callbacks.Callback;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import tasks.FailureListener;

// Outcome of the on-device model download. On success it marks the on-device
// model as usable, runs the translator on a sample word and reports null;
// on failure it reports the error message.
public final class DownloadListener implements FailureListener, Callback {
    public final Callback delegate;

    public DownloadListener(Callback callback) {
        delegate = callback;
    }

    @Override
    public void onFailure(Exception e) {
        String message = e.getMessage();
        // A null message is replaced because the delegate reads null as success.
        if (message == null) message = "download failed";
        delegate.onComplete(message);
    }

    @Override
    public void onComplete(Object ignored) {
        // Set before the delegate hears of success, so later translations take the on-device path.
        GeminiClient.useOnDeviceModel = true;
        ((TranslatorImpl) GeminiClient.getTranslator()).translate("hello");
        delegate.onComplete(null);
    }
}
