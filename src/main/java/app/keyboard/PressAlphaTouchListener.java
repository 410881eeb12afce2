/*
 * Touch listener that dims a key to 55% opacity, vibrates and runs its action at once on press,
 * then restores full opacity on release or cancel.
 */
package app.keyboard;

import android.view.MotionEvent;
import android.view.View;

import functions.Action;

public final class PressAlphaTouchListener implements View.OnTouchListener {
    public final Action action;

    public PressAlphaTouchListener(KeyboardView keyboardUi, Action action) {
        this.action = action;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The masked action drops the pointer-index bits, so down, up and cancel match regardless
        // of those bits.
        switch (event.getActionMasked()) {
            case 0:
                view.setAlpha(0.55f);
                view.performHapticFeedback(3);
                this.action.call();
                break;
            case 1:
            case 3:
                view.setAlpha(1.0f);
                break;
        }
        return true;
    }
}
