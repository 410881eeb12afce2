/*
 * Connects one registration to a completed task. onTaskComplete uses kind and the task's outcome
 * to decide whether to act, and then posts the work to the registration's executor. The
 * SuccessListener, FailureListener and CancelListener methods pass an outcome on to the
 * PendingTask held in delegate.
 */
package tasks;

import app.keyboard.DispatchTask;

import java.util.concurrent.Executor;

/**
 * One registration on a task. For the listener kinds, delegate is the user's listener and callback
 * the lock it is called under; for the continuation kinds, delegate is the task that the
 * continuation in callback settles. The continuation kinds also listen to the task the
 * continuation returns and pass its outcome on to delegate.
 */
public final class TaskListener implements SuccessListener, FailureListener, CancelListener {
    public static final int CONTINUATION = 2;
    public static final int COMPLETE = 3;
    public static final int FAILURE = 4;
    public static final int SUCCESS = 5;
    public static final int SUCCESS_CONTINUATION = 6;
    public static final int CANCEL = -1;

    public final Executor executor;
    public final Object delegate;
    public final Object callback;
    public final int kind;

    public TaskListener(Executor executor, Object delegate, Object callback, int kind) {
        this.executor = executor;
        this.delegate = delegate;
        this.callback = callback;
        this.kind = kind;
    }

    public TaskListener(Executor executor, CancelListener listener) {
        this(executor, listener, null, CANCEL);
    }

    /** Runs the matching DispatchTask on the executor when the task's outcome concerns this kind. */
    public void onTaskComplete(PendingTask task) {
        // Cancel registrations act only on cancellation and ignore both success and failure.
        if (kind == CANCEL) {
            if (task.isCanceled()) {
                executor.execute(((CancelListener) delegate)::onCanceled);
            }
            return;
        }
        boolean failed = task.getException() != null;
        // A failed task has a non-null exception, while a canceled task has none, so FAILURE skips
        // cancellations by itself, but SUCCESS needs the extra isCanceled check. Every other kind
        // is always dispatched.
        if ((kind == FAILURE && !failed) || (kind == SUCCESS && (failed || task.isCanceled()))) {
            return;
        }
        // The DispatchTask receives the task, this registration and kind, and it runs on the
        // registration's own executor.
        executor.execute(new DispatchTask(task, this, kind));
    }

    /**
     * These three methods work only when delegate is a PendingTask, as it is for the continuation
     * kinds; each one completes that task once.
     */
    @Override
    public void onSuccess(Object result) {
        ((PendingTask) delegate).setResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        ((PendingTask) delegate).setException(exception);
    }

    @Override
    public void onCanceled() {
        ((PendingTask) delegate).cancel();
    }
}
