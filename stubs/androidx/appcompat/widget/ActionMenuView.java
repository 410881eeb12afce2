package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import widgets.MenuPresenter;
import widgets.ToolbarMenuCallback;

/**
 * Stand-in for app-compat's menu view: its callback tells its toolbar of changes, its presenter
 * shows its menu.
 */
public class ActionMenuView extends LinearLayout {
    public ToolbarMenuCallback toolbarCallback;
    public MenuPresenter presenter;

    public ActionMenuView(Context context) {
        super(context);
    }
}
