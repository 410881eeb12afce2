/*
 * Adapts the platform insets listener. Each WindowInsets object is wrapped in an InsetsSnapshot
 * for the listener, and the impl of the snapshot the listener returns is handed back to the view.
 */
package viewcompat;

import android.view.View;

import insets.InsetsListener;
import insets.InsetsSnapshot;

public final class InsetsCompat {
    private InsetsCompat() {
    }

    /** Hands the view's window insets to the listener and applies what it returns. */
    public static void setListener(View view, InsetsListener listener) {
        view.setOnApplyWindowInsetsListener(
                (target, insets) -> listener.applyWindowInsets(target, new InsetsSnapshot(insets)).impl);
    }
}
