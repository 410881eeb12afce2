package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import widgets.MenuPresenter;
import widgets.ToolbarMenuCallback;

/** Stand-in for app-compat's menu view: t tells its toolbar of changes, s presents its menu. */
public class ActionMenuView extends LinearLayout {
    public ToolbarMenuCallback t;
    public MenuPresenter s;

    public ActionMenuView(Context context) {
        super(context);
    }
}
