/*
 * Owns a fresh PendingTask and completes it on the producer's behalf, passing each outcome
 * straight through.
 */
package tasks;

/** The producer's side of a task. */
public final class TaskSource {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.setResult(result);
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }
}
