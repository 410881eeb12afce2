/*
 * A callback that applies a loaded Typeface to its receiver.
 */
package widgets;

import android.graphics.Typeface;

public interface FontReceiver {
    void applyTypeface(Typeface typeface);
}
