/*
 * Throws an IllegalStateException that names a late-initialized property read before it was set.
 */
package runtime;

public final class NullChecks {
    private NullChecks() {
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
