/*
 * Models a one-shot asynchronous result. setResult, setException and cancel all lead into finish,
 * which records a single outcome under the task's lock and then drains listenerQueue. register
 * adds a TaskListener and also drains the queue, so a listener receives the outcome whether it was
 * added before or after completion. getResult reads the stored outcome and turns cancellation or
 * failure into an exception.
 */
package tasks;

import common.Checks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * The result of work that finishes later: a value, an exception or a cancellation. Listeners wait
 * in listenerQueue and each hears once, on its own executor, when the task completes.
 */
public final class PendingTask {
    public final ConcurrentLinkedQueue<TaskListener> listenerQueue = new ConcurrentLinkedQueue<>();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        finish(value, null, false);
    }

    public void setException(Exception failure) {
        Checks.notNull(failure);
        finish(null, failure, false);
    }

    public void cancel() {
        finish(null, null, true);
    }

    /** A task completes once, with one outcome; then its listeners hear of it. */
    private void finish(Object value, Exception failure, boolean cancel) {
        // The fields are written under the monitor so that the synchronized getters always see one
        // consistent outcome.
        synchronized (this) {
            // A second setResult, setException or cancel fails this check, so the first outcome
            // stands.
            Checks.state(!complete);
            complete = true;
            result = value;
            exception = failure;
            canceled = cancel;
        }
        // The queue is drained after the lock is released, so listener code never runs while this
        // task's monitor is held by finish.
        flushIfComplete();
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    /** Throws CancellationException when canceled, and a failure wrapped in TaskExecutionException. */
    public synchronized Object getResult() {
        Checks.state(complete);
        // Cancellation is checked first; a canceled task never carries an exception, because
        // cancel passes null.
        if (canceled) {
            throw new CancellationException("Task is already canceled.");
        }
        if (exception != null) {
            throw new TaskExecutionException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public PendingTask addSuccessListener(Executor executor, SuccessListener listener) {
        return register(new TaskListener(executor, listener, new Object(), TaskListener.SUCCESS));
    }

    public PendingTask addFailureListener(Executor executor, FailureListener listener) {
        return register(new TaskListener(executor, listener, new Object(), TaskListener.FAILURE));
    }

    /** The returned task completes as the task that the continuation returns. */
    public PendingTask continueWithTask(Executor executor, TaskContinuation continuation) {
        PendingTask next = new PendingTask();
        // The continuation's registration goes on this task, but the new task is returned, so
        // callers chain their next step on it.
        register(new TaskListener(executor, next, continuation, TaskListener.CONTINUATION));
        return next;
    }

    private PendingTask register(TaskListener listener) {
        listenerQueue.add(listener);
        // Flushing here covers a task that has already completed: the new listener runs at once
        // instead of waiting for a finish that has already happened.
        flushIfComplete();
        return this;
    }

    /** Hands every waiting listener to this task once it has completed. */
    public void flushIfComplete() {
        if (!isComplete()) {
            return;
        }
        TaskListener listener;
        // poll removes each listener atomically, so when finish and register flush at the same
        // time, each listener is still handed over only once.
        while ((listener = listenerQueue.poll()) != null) {
            listener.onTaskComplete(this);
        }
    }
}
