/*
 * One class plays three roles, and what its fields hold depends on the role. As an Action, call()
 * reads a key from the EditText in context and reports into the TextView in input. As a Callback,
 * onComplete either reports a key test (mode 1) or shows a provisional translation (other modes,
 * with a Holder in context and the keyboard service in input). As a TaskContinuation, then()
 * translates the String in input with the Translator in context.
 */
package app.keyboard;

import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.ibrahim.arabickb.TranslateKeyboardService;

import callbacks.Callback;
import common.Pending;
import functions.Action;
import runtime.Holder;
import runtime.NullChecks;
import tasks.PendingTask;
import tasks.TaskContinuation;
import text.Strings;
import translate.Translator;

public final class ApiKeyTester implements Action, Callback, TaskContinuation {
    public final int mode;
    public final Object input;
    public final Object context;

    public ApiKeyTester(Object context, Object input, int mode) {
        this.mode = mode;
        this.context = context;
        this.input = input;
    }

    /**
     * Builds the mode-1 listener for a key test, keeping the tested key in context so onComplete
     * can compare it with the stored key.
     */
    public ApiKeyTester(TextView textView, String key) {
        this.mode = 1;
        this.input = textView;
        this.context = key;
    }

    @Override
    public Object call() {
        EditText editText = (EditText) this.context;
        TextView textView = (TextView) this.input;
        String key = Strings.trim(editText.getText().toString()).toString();
        // A blank or whitespace-only entry clears the stored key instead of testing it.
        if (key.length() == 0) {
            GeminiClient.storeApiKey("");
            textView.setText("Key removed. Using offline translator.");
        } else {
            textView.setText("Testing\u2026");
            ApiKeyTester listener = new ApiKeyTester(textView, key);
            // The test task runs on GeminiClient.executor and is handed the mode-1 listener built
            // above.
            GeminiClient.executor.execute(new ApiKeyTestTask(key, listener, 0));
        }
        return Pending.INSTANCE;
    }

    @Override
    public void onComplete(Object result) {
        switch (this.mode) {
            case 1:
                {
                    TextView textView = (TextView) this.input;
                    String testedKey = (String) this.context;
                    String error = (String) result;
                    String message = "Works. Saved. Translations now use Gemini.";
                    if (error != null) {
                        // A null result means success. With an error, the stored key is compared
                        // with the tested one: equal gives the saved-but-error text, otherwise the
                        // key is reported as not working.
                        message = GeminiClient.getApiKey().equals(testedKey) ? "Key saved, but Gemini returned an error: ".concat(error) : "Key didn't work: ".concat(error);
                    }
                    textView.setText(message);
                    return;
                }
            default:
                {
                    Holder firstResult = (Holder) this.context;
                    TranslateKeyboardService translateKeyboardService = (TranslateKeyboardService) this.input;
                    String translation = (String) result;
                    // Nothing is shown once the Holder's flag is true or when the translation is
                    // null.
                    if (!firstResult.value && translation != null) {
                        KeyboardView keyboard = translateKeyboardService.keyboard;
                        if (keyboard == null) {
                            NullChecks.throwUninitialized("keyboard");
                            throw null;
                        }
                        keyboard.getArabicLine().setText("\ud83c\uddec\ud83c\udde7 " + translation + "  (improving\u2026)");
                    }
                    return;
                }
        }
    }

    @Override
    public Object then(PendingTask task) {
        Translator translator = (Translator) this.context;
        String text = (String) this.input;
        return ((TranslatorImpl) translator).translate(text);
    }
}
