/*
 * Holds a menu's callback reference as a public field that callers set directly.
 */
package menus;

import refs.TargetRef;

/** A menu; callback refers to the menu view that hears of its changes. */
public final class MenuModel {
    public TargetRef callback;
}
