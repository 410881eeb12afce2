/*
 * Text watcher whose kind picks its behaviour. Kind 0 scrolls a text view back to its origin after
 * every change. Any other kind keeps a SearchView's stored query and button visibility in step
 * with its query field.
 */
package app.keyboard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

/** TextWatcher that scrolls a text box back to the top (kind 0) or refreshes a SearchView's buttons. */
public final class ScrollResetWatcher implements TextWatcher {
    public final int kind;
    public final View view;

    public ScrollResetWatcher(View box, int kind) {
        this.kind = kind;
        this.view = box;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                ((TextView) this.view).scrollTo(0, 0);
                return;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                break;
            default: {
                SearchView searchView = (SearchView) this.view;
                // Stores the field's current text as the query and enables the submit button only
                // when that text is non-empty.
                boolean empty = TextUtils.isEmpty(searchView.query = searchView.queryField.getText());
                searchView.updateSubmitButton(!empty);
                // The voice button is shown (0 is VISIBLE) only when voice is enabled, the view is
                // expanded and the query is empty, and then the go button is hidden. Otherwise the
                // voice button is GONE (8).
                int visibility = 8;
                if (searchView.voiceEnabled && !searchView.iconified && empty) {
                    searchView.goButton.setVisibility(8);
                    visibility = 0;
                }
                searchView.voiceButton.setVisibility(visibility);
                searchView.updateCloseButton();
                searchView.updateSubmitArea();
                break;
            }
        }
    }
}
