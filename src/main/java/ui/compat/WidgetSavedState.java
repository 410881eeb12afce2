/*
 * A saved state that restores only its wrapped super state from a parcel; its CREATOR is a
 * SavedStateCreator, told apart from ViewSavedState's by the constructor argument.
 */
package ui.compat;

import android.os.Parcel;
import android.view.AbsSavedState;

/** A widget's saved state: only the super state it wraps. */
public final class WidgetSavedState extends AbsSavedState {
    public static final SavedStateCreator CREATOR = new SavedStateCreator(1);

    public WidgetSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
