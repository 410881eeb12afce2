package ui.compat;

import android.os.Parcel;

/** A view's saved state: only the super state it wraps. */
public final class ViewSavedState extends z.b {
    public static final SavedStateCreator CREATOR = new SavedStateCreator(0);

    public ViewSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
