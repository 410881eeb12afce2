/*
 * A callback that receives a view and its wrapped insets and returns the insets the view should
 * apply.
 */
package insets;

import android.view.View;

public interface InsetsListener {
    InsetsSnapshot applyWindowInsets(View view, InsetsSnapshot insets);
}
