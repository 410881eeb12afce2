/*
 * KeyboardCallback implements it; GeminiClient.translateText takes one as its result target.
 */
package callbacks;

/** Receives a translation, null on failure, and whether Gemini produced it. */
public interface ResultCallback {
    void onTranslated(Object value, Boolean gemini);
}
