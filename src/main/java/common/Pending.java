/*
 * A single shared marker value; the private constructor keeps INSTANCE the only one.
 */
package common;

/** The value returned by actions that have nothing to return. */
public final class Pending {
    public static final Pending INSTANCE = new Pending();

    private Pending() {
    }
}
