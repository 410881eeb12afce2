package app.keyboard;

import android.graphics.Typeface;

import text.Strings;
import ui.compat.TypefaceCallback;

// Kind 0 tests an API key off the main thread and stores it unless the service
// rejected it; kind 1 hands the test outcome to the tester; any other kind
// delivers a loaded typeface.
public final class DispatchTask2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    /**
     * The order swaps here: dst becomes value and fn becomes target. Kind 0 needs the key string
     * and an ApiKeyTester. The default kind needs a TypefaceCallback and a Typeface.
     */
    public DispatchTask2(Object dst, Object fn, int kind) {
        this.kind = kind;
        this.value = dst;
        this.target = fn;
    }

    // Reports the key test outcome (null on success) to the tester.
    public DispatchTask2(ApiKeyTester target, String status) {
        this.kind = 1;
        this.target = target;
        this.value = status;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0: {
            final String value = (String) this.value;
            var activity = (ApiKeyTester) target;

            String failure = null;
            try {
                // Only whether this call throws decides the outcome. Its translation is ignored.
                GeminiClient.translateWithFallback(value, GeminiClient.promptToArabic, "hello");
            } catch (Exception e) {
                failure = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            // The key is kept unless the failure says it was rejected: HTTP 401, HTTP 403 or an
            // invalid-key message. Any other error still stores it.
            if (failure == null
                    || (!failure.startsWith("HTTP 401") && !failure.startsWith("HTTP 403")
                    && !Strings.contains(failure, "API key not valid", true)
                    && !Strings.contains(failure, "API_KEY_INVALID", false))) {
                GeminiClient.storeApiKey(value);
            }

            final String finalFailure = failure;
            // Posted back so the tester hears on the main handler. Null means success.
            GeminiClient.mainHandler.post(new DispatchTask2(activity, finalFailure));
            return;
        }
        case 1: {
            String status = (String) value;
            ApiKeyTester activity = (ApiKeyTester) target;
            activity.onComplete(status);
            return;
        }
        default: {
            Typeface typeface = (Typeface) target;
            ((TypefaceCallback) value).onFontLoaded(typeface);
            return;
        }
        }
    }
}
