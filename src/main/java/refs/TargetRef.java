/*
 * Keeps its target in a volatile field, so a cleared target is visible to other threads.
 */
package refs;

/** Holds a target that may be cleared when it goes away. */
public final class TargetRef {
    public volatile Object target;

    public TargetRef(Object target) {
        this.target = target;
    }
}
