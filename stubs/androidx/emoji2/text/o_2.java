package androidx.emoji2.text;

import android.content.Context;

/** Stand-in for the emoji compat font loader: it keeps the context and load strategy it got. */
public final class o_2 {
    public final Context a;
    public final int b;

    public o_2(Context a, int b) {
        this.a = a;
        this.b = b;
    }
}
