/*
 * Each constructor fixes the mode and stores the matching input: the typed text for mode 0 and a
 * Holder for mode 1, and onTranslated casts the input back by mode. Mode 0 reads and writes the
 * service's pending marker, Gemini cache and waiter list. Mode 1 writes a flag into the holder and
 * text into the keyboard's Arabic line.
 */
package app.keyboard;

import android.widget.TextView;

import callbacks.ResultCallback;
import common.Checks;
import runtime.Holder;

import com.ibrahim.arabickb.TranslateKeyboardService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

// Result handler for keyboard translations. Mode 0 settles the pending request,
// caches Gemini results and passes the result to every queued waiter while the
// typed text is unchanged. Mode 1 marks the result as shown and puts it on the
// Arabic line.
public final class KeyboardCallback implements ResultCallback {
    public final TranslateKeyboardService service;
    public final Serializable input;
    /**
     * Only the constructors set this, to 0 or 1, and onTranslated branches on it.
     */
    public final int mode;

    public KeyboardCallback(TranslateKeyboardService service, String text) {
        this.mode = 0;
        this.service = service;
        this.input = text;
    }

    public KeyboardCallback(Holder holder, TranslateKeyboardService service) {
        this.mode = 1;
        this.input = holder;
        this.service = service;
    }

    @Override
    public void onTranslated(Object value, Boolean gemini) {
        switch (mode) {
        case 0: {
            String input = (String) this.input;
            String result = (String) value;
            boolean isGemini = gemini.booleanValue();
            TranslateKeyboardService service = this.service;

            // Clearing the in-flight marker lets TranslateTypedTextTask request this text again.
            if (Checks.areEqual(service.pendingSourceText, input)) {
                service.pendingSourceText = "";
            }
            // Only a non-null Gemini result replaces the cache, so an on-device or failed result
            // keeps the earlier cached pair.
            if (isGemini && result != null) {
                service.cachedSourceText = input;
                service.cachedTranslation = result;
            }
            // A result for text the user has since changed reaches no waiter, though the marker
            // and cache above were already updated.
            if (input.equals(service.typedText.toString())) {
                ArrayList waiters = service.pendingCallbacks;
                int size = waiters.size();
                Iterable waiterSnapshot;
                // The waiters are copied before the list is cleared, so a waiter that queues
                // another callback while running lands on the emptied list for a later result. It
                // is not run in this pass and does not disturb the loop.
                if (size == 0) {
                    waiterSnapshot = Collections.emptyList();
                } else if (size != 1) {
                    waiterSnapshot = new ArrayList(waiters);
                } else {
                    waiterSnapshot = Collections.singletonList(waiters.get(0));
                }
                waiters.clear();
                for (ResultCallback waiter : (Iterable<ResultCallback>) waiterSnapshot) {
                    waiter.onTranslated(result, gemini);
                }
            }
            return;
        }
        default: {
            Holder holder = (Holder) input;
            String result = (String) value;
            boolean isGemini = gemini.booleanValue();
            TranslateKeyboardService service = this.service;
            // This is set even when the result is null, so a failure also counts as answered.
            holder.value = true;
            KeyboardView inputView = service.keyboard;
            TextView line = inputView.getArabicLine();
            // A Gemini result "Hello" shows as the prefix, a space and "Hello". The same result
            // from the on-device translator adds two spaces and "(offline)".
            line.setText(result != null ? ("\ud83c\uddec\ud83c\udde7 " + result + (isGemini ? "" : "  (offline)"))
                    : "Translation failed. Open the Arabic Keyboard app and check the language pack.");
            return;
        }
        }
    }
}
