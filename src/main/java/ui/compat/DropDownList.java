/*
 * A ListView with a public flag that records whether its selection is hidden;
 * setListSelectionHidden only stores the value.
 */
package ui.compat;

import android.content.Context;
import android.widget.ListView;

/** A popup's list, which can hide its selection while it is touched. */
public final class DropDownList extends ListView {
    public boolean listSelectionHidden;

    public DropDownList(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }
}
