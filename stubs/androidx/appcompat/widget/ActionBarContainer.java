package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import ui.compat.ActionBarBackground;

/**
 * Stand-in for app-compat's action bar container: it holds the backgrounds that its
 * ActionBarBackground draws, and whether the bar is split and whether its stacked tabs show.
 */
public class ActionBarContainer extends FrameLayout {
    public Drawable background;
    public Drawable stackedBackground;
    public Drawable splitBackground;
    public boolean isSplit;
    public boolean isStacked;

    public ActionBarContainer(Context context) {
        super(context);
        // All backgrounds stay null here; app-compat reads them from theme attributes.
        setBackground(new ActionBarBackground(this));
    }
}
