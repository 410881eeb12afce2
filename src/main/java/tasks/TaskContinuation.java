/*
 * Receives a completed task and returns the value for the step that follows it.
 */
package tasks;

public interface TaskContinuation {
    Object then(PendingTask task);
}
