package androidx.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.keyboard.ScrollResetWatcher;

/**
 * Stand-in for app-compat's search view: the query field, whose watcher keeps the query and the
 * buttons up to date; the go button submits, the voice button starts voice search (offered when
 * voice is enabled and the view is not iconified), both in a submit area, and a close button
 * clears.
 */
public class SearchView extends LinearLayout {
    public CharSequence query;
    public final EditText queryField;
    public boolean voiceEnabled;
    public boolean iconified;
    public final View goButton;
    public final View voiceButton;
    public final View closeButton;
    public final LinearLayout submitArea;
    public int selectedSuggestion = -1;

    public SearchView(Context context) {
        super(context);
        queryField = new EditText(context);
        goButton = new View(context);
        voiceButton = new View(context);
        closeButton = new View(context);
        submitArea = new LinearLayout(context);
        addView(queryField);
        submitArea.addView(goButton);
        submitArea.addView(voiceButton);
        addView(submitArea);
        addView(closeButton);
        queryField.addTextChangedListener(new ScrollResetWatcher(this, 1));
    }

    /** The submit button shows while there is a query. */
    public void updateSubmitButton(boolean hasText) {
        // Text alone decides here; app-compat's search view also checks focus and whether
        // submitting is enabled.
        goButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    /** The close button shows while there is a query. */
    public void updateCloseButton() {
        closeButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
    }

    /** The submit area shows while its submit or voice button shows. */
    public void updateSubmitArea() {
        boolean shown = goButton.getVisibility() == View.VISIBLE || voiceButton.getVisibility() == View.VISIBLE;
        submitArea.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** A suggestion was picked. */
    public void selectSuggestion(int position) {
        selectedSuggestion = position;
    }
}
