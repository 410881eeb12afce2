/*
 * Guards that throw unchecked exceptions without messages, plus a null-tolerant equality test.
 */
package common;

public final class Checks {
    private Checks() {
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void state(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls count as equal; equals is only called on a non-null first value.
        return first == null ? second == null : first.equals(second);
    }
}
