package app.keyboard;

import callbacks.ResultCallback;
import translate.Translator;

// Runs a Gemini translation off the main thread and posts the outcome back;
// a failure is posted as a null result.
public final class TranslateWorker implements Runnable {
    public final String apiKey;
    public final String prompt;
    public final ResultCallback callback;
    public final Translator translator;
    public final String text;

    /**
     * Callers pass the API key, the prompt and the typed text in that order.
     */
    public TranslateWorker(String apiKey, String prompt, String text, ResultCallback callback, Translator translator) {
        this.apiKey = apiKey;
        this.prompt = prompt;
        this.text = text;
        this.callback = callback;
        this.translator = translator;
    }
    @Override
    public void run() {
        String result = null;
        try {
            result = GeminiClient.translateWithFallback(apiKey, prompt, text);
        } catch (Exception e) {
            // the failure is posted as a null result
        }
        // The outcome is posted so that the callback and any fallback run on the main handler.
        GeminiClient.mainHandler.post(new ResultPoster(result, callback, translator, text));
    }
}
