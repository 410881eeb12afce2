/*
 * Receives notice, with no arguments, that a task was canceled.
 */
package tasks;

public interface CancelListener {
    void onCanceled();
}
