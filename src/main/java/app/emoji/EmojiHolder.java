/*
 * Lazily creates one shared EmojiFontLoader and returns that same instance on every later call. It
 * prefers the application context and falls back to the given context when that is null.
 */
package app.emoji;

import android.content.Context;

import androidx.emoji2.text.EmojiFontLoader;

public final class EmojiHolder {

    public static final EmojiHolder INSTANCE = new EmojiHolder();

    public EmojiFontLoader loader = null;

    public static EmojiFontLoader getLoader(Context context) {
        // Locking on INSTANCE makes the null check and the creation one step, so concurrent first
        // calls still build only one loader.
        synchronized (INSTANCE) {
            if (INSTANCE.loader == null) {
                Context appContext;
                if (context.getApplicationContext() != null) {
                    appContext = context.getApplicationContext();
                } else {
                    appContext = context;
                }
                INSTANCE.loader = new EmojiFontLoader(appContext, 1);
            }
            return INSTANCE.loader;
        }
    }
}
