/*
 * A saved state that restores only its wrapped super state from a parcel; its CREATOR is a
 * SavedStateCreator, told apart from WidgetSavedState's by the constructor argument.
 */
package ui.compat;

import android.os.Parcel;
import android.view.AbsSavedState;

/** A view's saved state: only the super state it wraps. */
public final class ViewSavedState extends AbsSavedState {
    public static final SavedStateCreator CREATOR = new SavedStateCreator(0);

    public ViewSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
