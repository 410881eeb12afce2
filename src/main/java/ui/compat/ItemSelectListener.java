/*
 * One listener class serves two unrelated targets, chosen by kind at construction. The target is
 * cast to ListPopup or SearchView only when an item is selected, so a kind that does not match its
 * target fails there with a ClassCastException.
 */
package ui.compat;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

// Kind 0 shows the selection of a popup's drop-down list again; any other kind
// passes the selected position to a SearchView.
public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public ItemSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (kind) {
        case 0: {
            // Position -1 is AdapterView's invalid position, so when nothing is selected the
            // list's selection stays hidden.
            if (position != -1) {
                var popup = (ListPopup) target;
                DropDownList list = popup.dropDownList;
                if (list != null) {
                    list.setListSelectionHidden(false);
                }
            }
            return;
        }
        default:
            ((SearchView) target).selectSuggestion(position);
            return;
        }
    }

    /**
     * No kind reacts when the selection is cleared.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
