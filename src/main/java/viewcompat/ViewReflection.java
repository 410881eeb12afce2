package viewcompat;

import java.lang.reflect.Field;

/** A View field looked up by reflection once and kept; null until then. */
public final class ViewReflection {
    public static Field cachedField;

    private ViewReflection() {
    }
}
