/*
 * Shares a single DirectExecutor instance with callers that want tasks run inline.
 */
package tasks;

public final class ExecutorHolder {
    public static final DirectExecutor IMMEDIATE = new DirectExecutor();

    private ExecutorHolder() {
    }
}
