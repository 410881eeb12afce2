/*
 * A callback that is handed a Typeface once a font has loaded.
 */
package ui.compat;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onFontLoaded(Typeface typeface);
}
