package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import ui.compat.ActionBarBackground;

/**
 * Stand-in for app-compat's action bar container: it holds the backgrounds that its
 * ActionBarBackground draws. d is the background, e the stacked one, f the split one; g says the
 * bar is split and h that the stacked tabs show.
 */
public class ActionBarContainer extends FrameLayout {
    public Drawable d;
    public Drawable e;
    public Drawable f;
    public boolean g;
    public boolean h;

    public ActionBarContainer(Context context) {
        super(context);
        setBackground(new ActionBarBackground(this));
    }
}
