package app.keyboard;

import android.widget.TextView;

import callbacks.ResultCallback;

import com.ibrahim.arabickb.TranslateKeyboardService;

// Shows a live translation on the Arabic line, but only while it still belongs
// to the latest request and the typed text has not changed since.
public final class LiveTranslationCallback implements ResultCallback {
    public final int requestId;
    public final TranslateKeyboardService service;
    public final String sourceText;

    public LiveTranslationCallback(int requestId, TranslateKeyboardService service, String sourceText) {
        this.requestId = requestId;
        this.service = service;
        this.sourceText = sourceText;
    }

    @Override
    public void onTranslated(Object value, Boolean gemini) {
        String result = (String) value;
        boolean isGemini = gemini.booleanValue();
        TranslateKeyboardService service = this.service;
        // Stale results are dropped. A newer request has changed the id, or the text changed, so
        // this result no longer matches the input.
        if (requestId != service.requestId) return;
        if (!sourceText.equals(service.typedText.toString())) return;

        // Cleared only for a current result, failed or not.
        service.refining = false;
        // On failure the last stored translation is kept.
        if (result == null) {
            KeyboardView inputView = service.keyboard;
            TextView line = inputView.getArabicLine();
            line.setText("Translation failed. Open the Arabic Keyboard app and check the language pack.");
            return;
        }
        // Both fields are set before commitTypedText runs, so it commits the new pair.
        service.translation = result;
        service.translatedSource = sourceText;
        service.commitTypedText();
        KeyboardView inputView = service.keyboard;
        TextView line = inputView.getArabicLine();
        line.setText(isGemini ? ("\u2713 " + result) : (result + "  (offline: Gemini busy)"));
    }
}
