/*
 * Receives results of two translation stages: kind 0 for the first translation and kind 1 for an
 * improved one. Each result is kept only if the service's request id and typed text still match
 * those this callback was created with. A stale improved result can re-post the service's
 * translate runnable.
 */
package app.keyboard;

import android.view.inputmethod.InputConnection;

import com.ibrahim.arabickb.TranslateKeyboardService;

import callbacks.Callback;
import runtime.NullChecks;
import text.Strings;

public final class TranslationCallback implements Callback {
    public final int kind;
    public final int expectedId;
    public final TranslateKeyboardService service;
    public final String expectedText;

    /**
     * The two constructors differ only in argument order: this order makes kind 0 and the other
     * kind 1.
     */
    public TranslationCallback(int expectedId, TranslateKeyboardService service, String expectedText) {
        this.kind = 0;
        this.expectedId = expectedId;
        this.service = service;
        this.expectedText = expectedText;
    }

    public TranslationCallback(TranslateKeyboardService service, int expectedId, String expectedText) {
        this.kind = 1;
        this.service = service;
        this.expectedId = expectedId;
        this.expectedText = expectedText;
    }

    private final void onTranslated(String translation) {
        TranslateKeyboardService translateKeyboardService = this.service;
        int currentId = translateKeyboardService.requestId;
        // A newer request or changed text makes this result stale, and a null translation is
        // ignored.
        if (this.expectedId != currentId) {
            return;
        }
        String currentText = translateKeyboardService.typedText.toString();
        String text = this.expectedText;
        if (!text.equals(currentText) || translation == null) {
            return;
        }
        translateKeyboardService.translation = translation;
        translateKeyboardService.translatedSource = text;
        translateKeyboardService.showTranslation();
    }

    private final void onImproved(String improved) {
        TranslateKeyboardService translateKeyboardService = this.service;
        // Cleared for every improved result, including stale or null ones.
        translateKeyboardService.translating = false;
        StringBuilder typed = translateKeyboardService.typedText;
        String currentText = typed.toString();
        int currentId = translateKeyboardService.requestId;
        int id = this.expectedId;
        String text = this.expectedText;
        if (id == currentId && text.equals(currentText) && improved != null) {
            translateKeyboardService.translatedSource = text;
            // translatedSource is updated even when the improved text equals the current
            // translation, but then nothing is redrawn.
            if (improved.equals(translateKeyboardService.translation)) {
                return;
            }
            translateKeyboardService.translation = improved;
            KeyboardView keyboard = translateKeyboardService.keyboard;
            if (keyboard == null) {
                NullChecks.throwUninitialized("keyboard");
                throw null;
            }
            // In English mode a hint about the enter key is appended to the text on the Arabic
            // line.
            String shown = translateKeyboardService.isEnglish() ? improved.concat("\n\u21b5 = make it natural") : improved;
            keyboard.getArabicLine().setText(shown);
            translateKeyboardService.composing = true;
            InputConnection currentInputConnection = translateKeyboardService.getCurrentInputConnection();
            if (currentInputConnection != null) {
                currentInputConnection.setComposingText(improved, 1);
                return;
            }
            return;
        }
        // For a stale result, a new translation is posted only if the current text is non-blank,
        // differs from the text this request was for, and none is queued yet. For example, a
        // result for "hel" arriving after "hello" was typed posts one.
        if (Strings.isBlank(currentText) || currentText.equals(text) || translateKeyboardService.translationQueued) {
            return;
        }
        translateKeyboardService.handler.post(translateKeyboardService.translateRunnable);
    }

    @Override
    public final void onComplete(Object result) {
        switch (this.kind) {
            case 0:
                onTranslated((String) result);
                break;
            default:
                onImproved((String) result);
                break;
        }
    }
}
