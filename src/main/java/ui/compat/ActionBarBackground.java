package ui.compat;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

// Draws and outlines the backgrounds held by an ActionBarContainer.
public final class ActionBarBackground extends Drawable {
    public final ActionBarContainer container;

    public ActionBarBackground(ActionBarContainer container) {
        this.container = container;
    }

    @Override
    public final void draw(Canvas canvas) {
        ActionBarContainer container = this.container;
        // A split bar draws only its split background. Otherwise the background is drawn, then the
        // stacked one on top of it, and that only while the stacked tabs show.
        if (container.isSplit) {
            Drawable drawable = container.splitBackground;
            if (drawable != null) {
                drawable.draw(canvas);
            }
        } else {
            Drawable background = container.background;
            if (background != null) {
                background.draw(canvas);
            }
            Drawable drawable2 = container.stackedBackground;
            if (drawable2 != null && container.isStacked) {
                drawable2.draw(canvas);
            }
        }
    }

    @Override
    public final void getOutline(Outline outline) {
        ActionBarContainer container = this.container;
        if (container.isSplit) {
            if (container.splitBackground != null) {
                container.splitBackground.getOutline(outline);
            }
        } else {
            Drawable background = container.background;
            if (background != null) {
                background.getOutline(outline);
            }
        }
    }

    @Override
    public final int getOpacity() {
        // 0 is PixelFormat.UNKNOWN, since opacity depends on whichever held drawables are drawn.
        return 0;
    }

    /**
     * Alpha is ignored; the held drawables keep their own.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    /**
     * The color filter is ignored as well.
     */
    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
