package app.keyboard;

import callbacks.ResultCallback;
import translate.Translator;

// Runs a Gemini translation off the main thread and posts the outcome back;
// a failure is posted as a null result.
public final class TranslateWorker implements Runnable {
    public final String text;
    public final String sourceLang;
    public final ResultCallback callback;
    public final Translator translator;
    public final String input;

    /**
     * Callers pass the API key, the prompt and the typed text in that order.
     */
    public TranslateWorker(String text, String sourceLang, String input, ResultCallback callback, Translator translator) {
        this.text = text;
        this.sourceLang = sourceLang;
        this.input = input;
        this.callback = callback;
        this.translator = translator;
    }
    @Override
    public void run() {
        String text = this.text;
        String sourceLang = this.sourceLang;
        String input = this.input;
        String result = null;
        try {
            result = GeminiClient.translateWithFallback(text, sourceLang, input);
        } catch (Exception e) {
            String message = e.getMessage();
        }
        // The outcome is posted so that the callback and any fallback run on the main handler.
        GeminiClient.mainHandler.post(new ResultPoster(result, callback, translator, input));
    }
}
