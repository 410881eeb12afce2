/*
 * Lets callers ask whether a popup is on screen without knowing its concrete type.
 */
package menus;

public interface PopupHandle {
    boolean isShowing();
}
