/*
 * A click listener with a kind switch: kind 0 only calls its action, and every other kind reads
 * the clipboard and starts a translation. Without a saved key, only the on-device result reaches
 * the final KeyboardCallback. With a key, the on-device result goes through an ApiKeyTester
 * wrapper, while Gemini's result, produced on executor, reaches the final callback.
 */
package app.keyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.ibrahim.arabickb.TranslateKeyboardService;

import functions.Action;
import runtime.Holder;
import text.Strings;
import translate.Translator;

/**
 * Kind 0 runs a key's action. Kind 2 is the "Translate copied" button: the clipboard's Arabic is
 * shown in English on the Arabic line, the on-device result first while Gemini works on it.
 */
public final class TranslateClickListener implements View.OnClickListener {
    public final int kind;
    public final KeyboardView keyboard;
    public final Action action;

    public TranslateClickListener(KeyboardView keyboard, Action action) {
        this.kind = 0;
        this.keyboard = keyboard;
        this.action = action;
    }

    public TranslateClickListener(int kind, KeyboardView keyboard) {
        this.kind = kind;
        this.keyboard = keyboard;
        this.action = null;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            action.call();
            return;
        }
        TranslateKeyboardService service = keyboard.service;
        ClipData clip = ((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is read, and it is coerced to text so non-text items still give
        // a string; no clip or an empty clip gives null.
        CharSequence copied = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(service) : null;
        if (copied == null || Strings.isBlank(copied)) {
            keyboard.getEnglishLine().setText("Copy some Arabic text first");
            return;
        }
        String text = Strings.trim(copied).toString();
        Translator translator = (Translator) GeminiClient.englishTranslatorHolder.getValue();
        // One Holder is passed to both result paths, so both callbacks work on the same state.
        Holder shown = new Holder();
        KeyboardCallback finalResult = new KeyboardCallback(shown, service);
        String key = GeminiClient.getApiKey();
        if (key.length() == 0) {
            GeminiClient.translateText(translator, text, finalResult);
            return;
        }
        // Both requests start now: the on-device one at once, and Gemini's queued on the serial
        // executor with the same translator.
        GeminiClient.translateText(translator, text, new CallbackAdapter(new ApiKeyTester(shown, service, 2), 0));
        GeminiClient.executor.execute(new TranslateWorker(key, GeminiClient.promptToEnglish, text, finalResult, translator));
    }
}
