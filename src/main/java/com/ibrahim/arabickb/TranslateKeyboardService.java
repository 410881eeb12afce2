/*
 * Typing state lives in public fields that TranslateTypedTextTask and the callbacks read and
 * write, and handler runs on the main looper. onTypedTextChanged restarts two timers on every
 * change: the on-device translation and, with a saved key, the Gemini pass. translation and
 * translatedSource feed showTranslation, which puts the text into the editor as composing text,
 * and commitTypedText, which commits it. clearTyped resets the buffer and display when the buffer
 * empties, a new field starts or text is committed.
 */
package com.ibrahim.arabickb;

import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.keyboard.GeminiClient;
import app.keyboard.KeyboardView;
import app.keyboard.TranslateTask;
import app.keyboard.TranslateTypedTextTask;

import callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The input method. In Arabic mode typed English is held in typedText, shown on the English line
 * and translated after a short pause; Enter puts the translation into the editor.
 */
public final class TranslateKeyboardService extends InputMethodService {
    private static final long TRANSLATE_DELAY_MS = 300L;
    /**
     * Example: keys typed 100 ms apart cancel and re-post both tasks each time, so the on-device
     * translation starts 300 ms after the last key and Gemini's 900 ms after it.
     */
    private static final long REFINE_DELAY_MS = 900L;

    public KeyboardView keyboard;
    public final StringBuilder typedText = new StringBuilder();
    /**
     * Held as fields because removeCallbacks matches by instance, so these exact objects must be
     * passed to cancel them.
     */
    public final TranslateTypedTextTask translateRunnable = new TranslateTypedTextTask(this, 0);
    public final TranslateTypedTextTask refineRunnable = new TranslateTypedTextTask(this, 1);
    /** Clears translationQueued as the queued translateRunnable starts. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message message) {
            // Identity comparison: refineRunnable and other messages leave the flag as it is.
            if (message.getCallback() == translateRunnable) {
                translationQueued = false;
            }
            super.dispatchMessage(message);
        }
    };
    public boolean translationEnabled = true;
    public boolean arabicMode = true;
    public int requestId;
    public boolean translating;
    public boolean refining;
    public boolean composing;
    public boolean translationQueued;
    public String translation;
    public String translatedSource;
    public String cachedSourceText;
    public String cachedTranslation;
    public String pendingSourceText = "";
    public final ArrayList<ResultCallback> pendingCallbacks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        GeminiClient.appContext = getApplicationContext();
        // The language pack is fetched quietly; the setup screen reports its own download.
        GeminiClient.downloadModels(new TranslateTask(1));
    }

    @Override
    public View onCreateInputView() {
        keyboard = new KeyboardView(this, this);
        keyboard.setArabicMode(arabicMode);
        return keyboard;
    }

    /** Password, link and e-mail fields get no translation; a new field starts with an empty buffer. */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        int kind = attribute.inputType & InputType.TYPE_MASK_CLASS;
        int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        // Example: a text field with the password variation makes secret true and turns
        // translation off; among number fields, only the number password variation does.
        boolean secret = kind == InputType.TYPE_CLASS_TEXT
                ? variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                : kind == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        translationEnabled = !secret;
        // On a restart in the same field, the buffer is kept.
        if (!restarting) {
            clearTyped();
        }
    }

    public boolean isTranslationActive() {
        return translationEnabled && arabicMode;
    }

    /** Natural mode: a Gemini key is saved. */
    public boolean isNaturalMode() {
        return GeminiClient.getApiKey().length() > 0;
    }

    /** The hints are in English, so they show only when the device speaks English. */
    public boolean isEnglish() {
        // Only the first locale's language is compared, so en-GB counts as English and ar does
        // not.
        return getResources().getConfiguration().getLocales().get(0).getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    /** Shows the typed text and queues its translation, and in natural mode Gemini's, after a pause. */
    public void onTypedTextChanged() {
        if (typedText.length() == 0) {
            InputConnection ic = getCurrentInputConnection();
            // Composing text exists only after showTranslation, and ic may be null when no editor
            // is bound.
            if (composing && ic != null) {
                ic.setComposingText("", 1);
            }
            clearTyped();
            return;
        }
        refining = false;
        handler.removeCallbacks(translateRunnable);
        handler.removeCallbacks(refineRunnable);
        keyboard.getEnglishLine().setText(typedText.toString());
        handler.postDelayed(translateRunnable, TRANSLATE_DELAY_MS);
        // Stays true until the delayed run begins or clearTyped cancels it.
        translationQueued = true;
        // The key is read from preferences on each change, so a key saved in setup applies without
        // restarting the service.
        if (isNaturalMode()) {
            handler.postDelayed(refineRunnable, REFINE_DELAY_MS);
        }
    }

    public void showTranslation() {
        keyboard.getArabicLine().setText(translation);
        composing = true;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // New composing text replaces the current composing region, so each result swaps the
            // shown translation in place.
            ic.setComposingText(translation, 1);
        }
    }

    /** Commits the translation when it belongs to the typed text, else the typed text itself. */
    public void commitTypedText() {
        String typed = typedText.toString();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Example: typed "hello" with translatedSource "hello" commits the translation; if
            // more was typed since, the two differ and the raw English is committed.
            ic.commitText(typed.equals(translatedSource) && translation != null ? translation : typed, 1);
        }
        clearTyped();
    }

    private void clearTyped() {
        // Unlike a new request, this leaves requestId, translating and the cache fields untouched,
        // so a request already in flight can still complete.
        handler.removeCallbacks(translateRunnable);
        handler.removeCallbacks(refineRunnable);
        translationQueued = false;
        refining = false;
        typedText.setLength(0);
        translation = null;
        translatedSource = null;
        composing = false;
        // keyboard is null until onCreateInputView runs, and this check lets clearTyped run before
        // any view exists.
        if (keyboard != null) {
            keyboard.getEnglishLine().setText("");
            keyboard.getArabicLine().setText("");
        }
    }
}
