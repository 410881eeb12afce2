package androidx.emoji2.text;

import android.content.Context;

/** Stand-in for the emoji compat font loader: it keeps the context and load strategy it got. */
public final class EmojiFontLoader {
    public final Context context;
    public final int loadStrategy;

    public EmojiFontLoader(Context context, int loadStrategy) {
        this.context = context;
        this.loadStrategy = loadStrategy;
    }
}
