/*
 * Holds a menu, its view, its overflow popup and a pending open action as plain fields that
 * callers set and clear.
 */
package widgets;

import android.view.View;

import menus.MenuModel;

/** Shows a menu in menuView, with the items that do not fit in an overflow popup. */
public final class MenuPresenter {
    public MenuModel menu;
    public OverflowPopup overflowPopup;
    public View menuView;
    public Runnable pendingOpen;
}
