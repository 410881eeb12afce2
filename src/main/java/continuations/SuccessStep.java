/*
 * A callback that maps a successful result to the next pending task in a chain.
 */
package continuations;

import tasks.PendingTask;

/** Turns a successful result into the next task. */
public interface SuccessStep {
    PendingTask then(Object result);
}
