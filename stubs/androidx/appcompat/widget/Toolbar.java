package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for app-compat's toolbar: a_3 is its menu view, G.b the menu providers it holds. */
public class Toolbar extends FrameLayout {
    public ActionMenuView a_3;
    public final MenuHost G = new MenuHost();

    public Toolbar(Context context) {
        super(context);
    }

    public static final class MenuHost {
        public final CopyOnWriteArrayList<Object> b = new CopyOnWriteArrayList<>();
    }
}
