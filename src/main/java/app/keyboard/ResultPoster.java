package app.keyboard;

import callbacks.ResultCallback;
import translate.Translator;

public final class ResultPoster implements Runnable {
    public final ResultCallback callback;
    public final String text;
    public final Translator translator;
    public final String sourceText;

    // Hands a Gemini result straight to the callback; when there is none it
    // translates the source text on device instead.
    public ResultPoster(String text, ResultCallback callback, Translator translator, String sourceText) {
        this.text = text;
        this.callback = callback;
        this.translator = translator;
        this.sourceText = sourceText;
    }

    @Override
    public void run() {
        // Only a non-null result is reported as Gemini. A null one, from a failed request, goes to
        // the on-device translator with the same callback.
        if (text != null) {
            callback.onTranslated(text, Boolean.TRUE);
        } else {
            GeminiClient.translateText(this.translator, this.sourceText, callback);
        }
    }
}
