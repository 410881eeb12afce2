/*
 * Wraps a PopupWindow around the given content and shows it as a drop-down from its anchor view;
 * isShowing reports the window's own state.
 */
package widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import menus.PopupHandle;

/** The overflow menu's popup, dropped down from its anchor. */
public final class OverflowPopup implements PopupHandle {
    public View anchorView;
    public final PopupWindow window;

    public OverflowPopup(View anchorView, View content) {
        this.anchorView = anchorView;
        // Both dimensions are WRAP_CONTENT, so the window sizes itself to its content.
        this.window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isShowing() {
        return window.isShowing();
    }

    /** The offsets apply only when useOffsets is set; the popup has no title row to show. */
    public void show(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        // When useOffsets is false, both offsets are 0 and the popup drops straight from the
        // anchor.
        window.showAsDropDown(anchorView, useOffsets ? xOffset : 0, useOffsets ? yOffset : 0);
    }
}
