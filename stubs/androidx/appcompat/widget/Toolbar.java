package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for app-compat's toolbar: its menu view, and the menu providers its menu host holds. */
public class Toolbar extends FrameLayout {
    public ActionMenuView menuView;
    public final MenuHost menuHost = new MenuHost();

    public Toolbar(Context context) {
        super(context);
    }

    public static final class MenuHost {
        public final CopyOnWriteArrayList<Object> providers = new CopyOnWriteArrayList<>();
    }
}
