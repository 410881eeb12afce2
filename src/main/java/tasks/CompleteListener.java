/*
 * A callback that is handed the completed PendingTask itself.
 */
package tasks;

public interface CompleteListener {
    void onComplete(PendingTask task);
}
