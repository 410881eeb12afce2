/*
 * Adds itself to the shared set when built, which keeps the reference object reachable; a phantom
 * reference that is itself collected is never enqueued, so its action would never run.
 */
package cleanup;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

/** Runs an action once its referent is gone; it stays in references until then. */
public final class CleanupReference extends PhantomReference<Object> {
    public final Set<CleanupReference> references;
    public final Runnable action;

    public CleanupReference(Object referent, ReferenceQueue<Object> queue, Set<CleanupReference> references, Runnable action) {
        super(referent, queue);
        this.references = references;
        this.action = action;
        references.add(this);
    }
}
