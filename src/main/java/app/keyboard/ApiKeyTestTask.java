/*
 * Two instances of this class carry out one key test. The kind 0 instance makes the network call,
 * then builds a kind 1 instance with the two-argument constructor and posts it to
 * GeminiClient.mainHandler, so the tester's onComplete runs on the main thread. target and value
 * are untyped and cast per kind, so a wrongly paired instance fails only when run, with a
 * ClassCastException.
 */
package app.keyboard;

import android.graphics.Typeface;

import text.Strings;
import ui.compat.TypefaceCallback;

// Kind 0 tests an API key off the main thread and stores it unless the service
// rejected it; kind 1 hands the test outcome to the tester; any other kind
// delivers a loaded typeface.
public final class ApiKeyTestTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    /**
     * The value comes first here and the target second. Kind 0 needs the key string and an
     * ApiKeyTester. The default kind needs a TypefaceCallback and a Typeface.
     */
    public ApiKeyTestTask(Object value, Object target, int kind) {
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    // Reports the key test outcome (null on success) to the tester.
    public ApiKeyTestTask(ApiKeyTester target, String status) {
        this.kind = 1;
        this.target = target;
        this.value = status;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0: {
            String key = (String) value;
            var tester = (ApiKeyTester) target;

            String failure = null;
            try {
                // Only whether this call throws decides the outcome. Its translation is ignored.
                GeminiClient.translateWithFallback(key, GeminiClient.promptToArabic, "hello");
            } catch (Exception e) {
                // toString is used when the message is null, so failure is non-null after any
                // exception and the rejection checks below never see null; for example "HTTP 403:
                // {...}" matches the second prefix.
                failure = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            // The key is kept unless the failure says it was rejected: HTTP 401, HTTP 403 or an
            // invalid-key message. Any other error still stores it.
            if (failure == null
                    || (!failure.startsWith("HTTP 401") && !failure.startsWith("HTTP 403")
                    && !Strings.contains(failure, "API key not valid", true)
                    && !Strings.contains(failure, "API_KEY_INVALID", false))) {
                // Example: when all three models return 503 the failure is "HTTP 503: ...", which
                // passes every check, so the key is saved even though nothing was translated.
                GeminiClient.storeApiKey(key);
            }

            // Posted back so the tester hears on the main handler. Null means success.
            GeminiClient.mainHandler.post(new ApiKeyTestTask(tester, failure));
            return;
        }
        case 1: {
            String status = (String) value;
            ApiKeyTester tester = (ApiKeyTester) target;
            tester.onComplete(status);
            return;
        }
        default: {
            // Default kind: the constructor's first argument, value, is the callback, and its
            // second, target, is the typeface.
            Typeface typeface = (Typeface) target;
            ((TypefaceCallback) value).onFontLoaded(typeface);
            return;
        }
        }
    }
}
