/*
 * Wraps a platform WindowInsets object so listeners can receive it and hand it back through impl.
 */
package insets;

import android.view.WindowInsets;

/** The window insets a view was given. */
public final class InsetsSnapshot {
    public final WindowInsets impl;

    public InsetsSnapshot(WindowInsets impl) {
        this.impl = impl;
    }
}
