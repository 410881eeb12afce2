/*
 * TranslateKeyboardService holds one instance of each kind, translateRunnable and refineRunnable,
 * and its handler posts them after typing pauses. Both read typedText when they run, not when
 * posted, so a run always sees the latest text. Kind 0 is guarded by service.translating and
 * numbered through requestId; the other kind is guarded by cachedSourceText and pendingSourceText.
 * Results come back through TranslationCallback and KeyboardCallback.
 */
package app.keyboard;

import callbacks.Callback;
import callbacks.ResultCallback;

import com.ibrahim.arabickb.TranslateKeyboardService;

import text.Strings;
import translate.Translator;

// Work posted for the keyboard service. Kind 0 starts a live on-device
// translation of the typed text. Any other kind translates it through Gemini,
// or on device when no API key is set.
public final class TranslateTypedTextTask implements Runnable {
    public final int kind;
    public final TranslateKeyboardService service;

    public TranslateTypedTextTask(TranslateKeyboardService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0: {
            String text = service.typedText.toString();
            // Blank text and text whose translation is already shown are skipped, so repeated
            // posts for unchanged text do nothing.
            if (Strings.isBlank(text) || text.equals(service.translatedSource)) return;
            // Only one live request runs at a time. The flag is set before the request starts, so
            // a second post meanwhile returns here.
            if (service.translating) return;
            service.translating = true;
            // The incremented id marks this as the newest live request.
            int id = ++service.requestId;
            // The callback carries the id and the text this request was made for.
            Callback callback = new TranslationCallback(service, id, text);
            GeminiClient.translateText(GeminiClient.getTranslator(), text,
                    new CallbackAdapter(callback, 1));
            return;
        }
        default: {
            // Example: once a pause on "hi" has started a request, a repost while "hi" is still
            // pending, or after it is cached, returns without a second request.
            String text = service.typedText.toString();
            // Text that is already cached or already in flight is not requested again.
            if (Strings.isBlank(text) || text.equals(service.cachedSourceText) || text.equals(service.pendingSourceText)) return;

            // Recorded before the request starts. KeyboardCallback clears it when this text's
            // result arrives.
            service.pendingSourceText = text;
            ResultCallback callback = new KeyboardCallback(service, text);

            // The style is read from preferences on each request, so flipping the switch in setup
            // changes the next refine without restarting the keyboard.
            String prompt = GeminiClient.isRomanticStyle()
                    ? GeminiClient.promptRomanticToArabic
                    : GeminiClient.promptToArabic;
            // Fetched on both paths because TranslateWorker is handed the translator too.
            Translator translator = GeminiClient.getTranslator();
            String apiKey = GeminiClient.getApiKey();
            // With no API key, the on-device translator is used directly. Otherwise Gemini runs on
            // the executor.
            if (apiKey.length() == 0) {
                GeminiClient.translateText(translator, text, callback);
            } else {
                GeminiClient.executor.execute(
                        new TranslateWorker(apiKey, prompt, text, callback, translator));
            }
            return;
        }
        }
    }
}
