/*
 * Wraps an Action so that getValue runs it under the object's lock and reuses the stored result on
 * later calls.
 */
package functions;

/** Computes its value from the action on the first call to getValue() and keeps it. */
public final class LazyValue {
    public final Action initializer;
    public Object value;

    public LazyValue(Action initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (value == null) {
            value = initializer.call();
        }
        return value;
    }
}
