/*
 * Receives the outcome of emoji setup: a ConfigBuilder on success or the error on failure,
 * alongside a shared static context and flag.
 */
package app.emoji;

import android.content.Context;

import config.ConfigBuilder;

public abstract class EmojiInitCallback {
    public static Context appContext;
    public static Boolean initialized;

    public abstract void onSuccess(ConfigBuilder configBuilder);
    public abstract void onFailure(Throwable error);
}
