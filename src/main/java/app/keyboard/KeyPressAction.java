/*
 * Action bound to one character: calling it types that character into its KeyboardView and returns
 * Pending.INSTANCE.
 */
package app.keyboard;

import common.Pending;
import functions.Action;

public final class KeyPressAction implements Action {
    public final KeyboardView keyboard;
    public final char key;
    public KeyPressAction(KeyboardView ui, char c) {
        keyboard = ui;
        key = c;
    }

    @Override
    public final Object call() {
        KeyboardView.typeChar(keyboard, key);
        return Pending.INSTANCE;
    }
}
