/*
 * Touch listener for held keys: on touch down it gives haptic feedback, runs the press action once
 * and schedules the long-press task 400 ms later. Lifting or cancelling removes that task, so the
 * task only fires when the finger is held at least 400 ms.
 */
package app.keyboard;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import common.Checks;

/** View.OnTouchListener that fires a long-press action via Handler. */
public final class LongPressTouchListener implements View.OnTouchListener {
    public final KeyboardActionTask onPress;
    public final Handler handler;
    public final DispatchTask longPressAction;

    public LongPressTouchListener(KeyboardView keyboard, KeyboardActionTask onPress, Handler handler, DispatchTask longPressAction) {
        this.onPress = onPress;
        this.handler = handler;
        this.longPressAction = longPressAction;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = event.getAction();
        Handler handler = this.handler;
        DispatchTask runnable = this.longPressAction;
        switch (i) {
            case 0:
                Checks.notNull(view);
                view.performHapticFeedback(3);
                this.onPress.call();
                handler.postDelayed(runnable, 400L);
                break;
            case 1:
            case 3:
                handler.removeCallbacks(runnable);
                break;
        }
        // Returning true consumes every event, so the view's own touch handling does not receive
        // it.
        return true;
    }
}
