/*
 * Runs one keyboard control action, chosen by mode, against the TranslateKeyboardService reached
 * through the KeyboardView: space, backspace, shift, symbol toggle, language toggle, input-method
 * switch and Enter. While translation is active, typed characters sit in the service's typedText
 * buffer instead of the field. Space, backspace and Enter therefore edit or act on that buffer,
 * and only commitTypedText writes it out. Enter also starts translations, and each one gets the
 * incremented requestId. The same object is an insets listener that pads the keyboard above the
 * navigation bar.
 */
package app.keyboard;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ibrahim.arabickb.TranslateKeyboardService;

import common.Checks;
import common.Pending;
import functions.Action;
import insets.InsetsListener;
import insets.InsetsSnapshot;
import translate.Translator;

public final class KeyboardActionTask implements Action, InsetsListener {
    /**
     * Selects the action in call(): 0 toggles language, 2 shift, 3 backspace, 4 symbols, 5 next
     * input method and 6 space. Any other value, including 1, acts as Enter.
     */
    public final int mode;
    public final KeyboardView keyboard;

    public KeyboardActionTask(KeyboardView ui, int i) {
        mode = i;
        keyboard = ui;
    }

    @Override
    public Object call() {
        switch (mode) {
            case 6: {
                TranslateKeyboardService service = keyboard.service;
                // With translation active the space goes into the buffer and onTypedTextChanged
                // refreshes from it. Otherwise it is committed straight to the field, and it is
                // dropped when there is no input connection.
                if (service.isTranslationActive()) {
                    service.typedText.append(' ');
                    service.onTypedTextChanged();
                } else {
                    InputConnection ic = service.getCurrentInputConnection();
                    if (ic != null) {
                        ic.commitText(String.valueOf(' '), 1);
                    }
                }
                return Pending.INSTANCE;
            }
            case 5: {
                TranslateKeyboardService service = keyboard.service;
                // Commits any buffered text first so switching keyboards does not lose it.
                if (service.typedText.length() > 0) {
                    service.commitTypedText();
                }
                // Below API 28 nothing further happens. Otherwise switchToNextInputMethod(false)
                // may choose any installed input method, and if it returns false the system picker
                // is shown instead.
                if (Build.VERSION.SDK_INT >= 28 && !service.switchToNextInputMethod(false)) {
                    ((InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                }
                return Pending.INSTANCE;
            }
            case 4: {
                KeyboardView ui = keyboard;
                boolean altFlag = ui.symbolMode;
                // Flips between letters and symbols and rebuilds the key rows to match.
                ui.symbolMode = !altFlag;
                ui.buildKeys();
                break;
            }
            case 3: {
                TranslateKeyboardService service = keyboard.service;
                StringBuilder stringBuilder = service.typedText;
                InputConnection ic = service.getCurrentInputConnection();
                if (ic != null) {
                    // Backspace edits the buffer only when translation is active and the buffer is
                    // non-empty. Otherwise it sends a delete key down and up (KEYCODE_DEL) to the
                    // field. Without an input connection nothing happens.
                    if (!service.isTranslationActive() || stringBuilder.length() <= 0) {
                        ic.sendKeyEvent(new KeyEvent(0, 67));
                        ic.sendKeyEvent(new KeyEvent(1, 67));
                    } else {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        service.onTypedTextChanged();
                    }
                }
                break;
            }
            case 2: {
                KeyboardView.toggleShift(keyboard);
                break;
            }
            case 0: {
                TranslateKeyboardService service = keyboard.service;
                // Writes out text typed under the old mode before the mode changes.
                if (service.typedText.length() > 0) {
                    service.commitTypedText();
                }
                // When translation is disabled for this field the mode stays as it is and only a
                // notice is shown.
                if (!service.translationEnabled) {
                    KeyboardView ui = service.keyboard;
                    ui.getEnglishLine().setText("This box is for passwords/links, translation stays off");
                } else {
                    service.arabicMode = !service.arabicMode;
                    KeyboardView ui = service.keyboard;
                    ui.setArabicMode(service.arabicMode);
                    KeyboardView ui2 = service.keyboard;
                    TextView et = ui2.getEnglishLine();
                    // The English line is cleared in Arabic mode and shows a notice in English
                    // mode.
                    String text = service.arabicMode ? "" : "Typing English (no translation)";
                    et.setText(text);
                }
                break;
            }
            default: {
                TranslateKeyboardService service = this.keyboard.service;
                StringBuilder bd = service.typedText;
                InputConnection ic = service.getCurrentInputConnection();
                if (ic != null) {
                    boolean isTranslation = service.isTranslationActive();
                    // Enter with a non-empty buffer under translation acts on the translation.
                    // Otherwise it falls through to the plain newline or editor-action branch
                    // below.
                    if (isTranslation && bd.length() > 0) {
                        // While a natural refinement is in progress, further Enter presses do
                        // nothing.
                        if (service.refining) {
                            break;
                        }
                        Handler handler = service.handler;
                        // Cancels any queued live-translation run before this request starts.
                        handler.removeCallbacks(service.translateRunnable);

                        String typed = bd.toString();

                        if (service.isNaturalMode()) {
                            handler.removeCallbacks(service.refineRunnable);
                            service.refining = true;
                            // Each request increments requestId and hands the new value to its
                            // callback, e.g. 4 becomes 5.
                            service.requestId += 1;
                            int gen = service.requestId;
                            LiveTranslationCallback cb = new LiveTranslationCallback(gen, service, typed);
                            String cachedTyped = service.cachedSourceText;
                            String cachedResult = service.cachedTranslation;
                            // There are three outcomes: a cached result for exactly this text is
                            // delivered at once, a request already pending for this text only
                            // queues the callback, and otherwise a new request starts.
                            if (!Checks.areEqual(cachedTyped, typed) || cachedResult == null) {
                                String cachedTyped2 = service.pendingSourceText;
                                // The same text is already in flight, so the callback waits in
                                // pendingCallbacks rather than issuing a second request.
                                if (Checks.areEqual(cachedTyped2, typed)) {
                                    KeyboardView ui = service.keyboard;
                                    TextView toAr = ui.getArabicLine();
                                    toAr.setText("✨ Making it natural…");
                                    service.pendingCallbacks.add(cb);
                                } else {
                                    KeyboardView ui = service.keyboard;
                                    TextView toAr = ui.getArabicLine();
                                    toAr.setText("✨ Making it natural…");
                                    String prompt = GeminiClient.isRomanticStyle()
                                            ? GeminiClient.promptRomanticToArabic
                                            : GeminiClient.promptToArabic;
                                    Translator translator = GeminiClient.getTranslator();
                                    String key = GeminiClient.getApiKey();
                                    // With an empty API key the text goes through translateText
                                    // with the translator. With a key, a TranslateWorker runs the
                                    // chosen prompt on GeminiClient's executor.
                                    if (key.length() == 0) {
                                        GeminiClient.translateText(translator, typed, cb);
                                    } else {
                                        GeminiClient.executor.execute(
                                                new TranslateWorker(key, prompt, typed, cb, translator));
                                    }
                                }
                            } else {
                                cb.onTranslated(cachedResult, true);
                            }
                        } else {
                            // Enter starts a translation and returns early when translatedSource
                            // differs from the buffer. Once translatedSource equals the buffer,
                            // Enter commits it.
                            if (!Checks.areEqual(service.translatedSource, typed)) {
                                service.requestId += 1;
                                int gen = service.requestId;
                                TranslationCallback tr = new TranslationCallback(gen, service, typed);
                                Translator translator = GeminiClient.getTranslator();
                                GeminiClient.translateText(translator, typed, new CallbackAdapter(tr, 1));
                                return Pending.INSTANCE;
                            }
                            service.commitTypedText();
                        }
                    } else {
                        EditorInfo ei = service.getCurrentInputEditorInfo();
                        // The low byte of imeOptions is the editor action. A null EditorInfo
                        // defaults to 1 (IME_ACTION_NONE), which leads to a newline.
                        int action = ei != null ? 255 & ei.imeOptions : 1;
                        // 131072 is TYPE_TEXT_FLAG_MULTI_LINE and 1073741824 is
                        // IME_FLAG_NO_ENTER_ACTION.
                        boolean flagMultiLine = ei != null && (ei.inputType & 131072) != 0;
                        boolean flagNoEnter = ei != null && (ei.imeOptions & 1073741824) != 0;
                        // A newline goes in for multi-line fields, fields that forbid an Enter
                        // action, or action none or unspecified. Otherwise the field's action,
                        // such as send or search, is performed.
                        if (flagMultiLine || flagNoEnter || action == 1 || action == 0) {
                            ic.commitText("\n", 1);
                        } else {
                            ic.performEditorAction(action);
                        }
                    }
                }
                break;
            }
        }
        return Pending.INSTANCE;
    }

    @Override
    public InsetsSnapshot applyWindowInsets(View view, InsetsSnapshot insets) {
        // The bottom inset covers both the navigation bar and mandatory gesture areas, so the keys
        // stay clear of either.
        int navBottom = insets.impl.getInsets(WindowInsets.Type.navigationBars() | WindowInsets.Type.mandatorySystemGestures()).bottom;
        // Example: with a 48px bottom inset, the bottom padding is dp(6) + 48 and the other sides
        // get dp(4).
        view.setPadding(keyboard.dp(4), keyboard.dp(4), keyboard.dp(4), keyboard.dp(6) + navBottom);
        return insets;
    }
}
