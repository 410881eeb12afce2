package z;

import android.os.Parcel;
import android.os.Parcelable;

import ui.compat.SavedStateCreator;

/**
 * Stand-in for androidx's base saved state: it wraps the super state a; b is the shared empty
 * state, which wraps none.
 */
public abstract class b implements Parcelable {
    public static final b b = new b() {
    };
    public static final Parcelable.Creator CREATOR = new SavedStateCreator(2);
    public final Parcelable a;

    private b() {
        a = null;
    }

    protected b(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        a = superState != null ? superState : b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(a, flags);
    }
}
