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
        // When g is set, only f is drawn. Otherwise d is drawn, then e on top of it, and e only
        // while h is also set.
        if (container.g) {
            Drawable drawable = container.f;
            if (drawable != null) {
                drawable.draw(canvas);
            }
        } else {
            Drawable background = container.d;
            if (background != null) {
                background.draw(canvas);
            }
            Drawable drawable2 = container.e;
            if (drawable2 != null && container.h) {
                drawable2.draw(canvas);
            }
        }
    }

    @Override
    public final void getOutline(Outline outline) {
        ActionBarContainer container = this.container;
        if (container.g) {
            if (container.f != null) {
                container.f.getOutline(outline);
            }
        } else {
            Drawable background = container.d;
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
