/*
 * Keeps the toolbar it reports to in a final field that is set once, at construction.
 */
package widgets;

import androidx.appcompat.widget.Toolbar;

/** Tells a toolbar of its menu view's changes. */
public final class ToolbarMenuCallback {
    public final Toolbar toolbar;

    public ToolbarMenuCallback(Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
