package androidx.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.keyboard.ScrollResetWatcher;

/**
 * Stand-in for app-compat's search view: the query field p, whose watcher keeps V (the query)
 * and the buttons up to date; u_3 submits, w starts voice search (offered when U is set, N says
 * the view is iconified), both in a submit area, and a close button clears.
 */
public class SearchView extends LinearLayout {
    public CharSequence V;
    public final EditText p;
    public boolean U;
    public boolean N;
    public final View u_3;
    public final View w;
    public final View closeButton;
    public final LinearLayout submitArea;
    public int selectedSuggestion = -1;

    public SearchView(Context context) {
        super(context);
        p = new EditText(context);
        u_3 = new View(context);
        w = new View(context);
        closeButton = new View(context);
        submitArea = new LinearLayout(context);
        addView(p);
        submitArea.addView(u_3);
        submitArea.addView(w);
        addView(submitArea);
        addView(closeButton);
        p.addTextChangedListener(new ScrollResetWatcher(this, 1));
    }

    /** The submit button shows while there is a query. */
    public void t(boolean hasText) {
        u_3.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    /** The close button shows while there is a query. */
    public void p() {
        closeButton.setVisibility(TextUtils.isEmpty(V) ? View.GONE : View.VISIBLE);
    }

    /** The submit area shows while its submit or voice button shows. */
    public void s() {
        boolean shown = u_3.getVisibility() == View.VISIBLE || w.getVisibility() == View.VISIBLE;
        submitArea.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** A suggestion was picked. */
    public void m(int position) {
        selectedSuggestion = position;
    }
}
