/*
 * Both createFromParcel overloads use the same three-way switch, and the one without a loader
 * reads with a null class loader. newArray returns an array whose element type matches the kind,
 * so the framework can unparcel one state or an array of them.
 */
package ui.compat;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

// Parcelable creator for saved view states: kind 0 builds a ViewSavedState,
// kind 1 a WidgetSavedState, and any other kind the shared empty state, which
// must not carry a super state.
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
        case 0:
            return new ViewSavedState(parcel, null);
        case 1:
            return new WidgetSavedState(parcel, null);
        default: {
            // The nested parcelable is read even in this branch. A non-null value is rejected
            // rather than dropped, because the shared empty state has nowhere to keep it.
            Parcelable parcelable = parcel.readParcelable(null);
            if (parcelable != null) {
                throw new IllegalStateException("superState must be null");
            }
            return AbsSavedState.EMPTY_STATE;
        }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
        case 0:
            return new ViewSavedState[size];
        case 1:
            return new WidgetSavedState[size];
        default:
            // Every kind other than 0 and 1 gets the base AbsSavedState element type, which fits
            // the shared EMPTY_STATE.
            return new AbsSavedState[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
        switch (kind) {
        case 0:
            return new ViewSavedState(parcel, loader);
        case 1:
            return new WidgetSavedState(parcel, loader);
        default: {
            Parcelable parcelable = parcel.readParcelable(loader);
            if (parcelable != null) {
                throw new IllegalStateException("superState must be null");
            }
            return AbsSavedState.EMPTY_STATE;
        }
        }
    }
}
