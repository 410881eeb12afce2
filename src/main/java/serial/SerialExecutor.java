/*
 * Serializes tasks over another executor. execute wraps each task in a DispatchTask and queues it,
 * and scheduleNext passes the head of the queue to the underlying executor only when no task is
 * active. Both methods lock the same monitor, so the queue and active always change together.
 */
package serial;

import app.keyboard.DispatchTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/** Runs its tasks one after another, in order, on the given executor. */
public final class SerialExecutor implements Executor {
    private final Executor executor;
    public final AtomicReference<Thread> runningThread = new AtomicReference<>();
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    /** A task is queued or running. */
    public volatile boolean active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        queue.add(new DispatchTask(this, task, 16));
        // While a task is active, the new task only waits in the queue.
        if (!active) {
            scheduleNext();
        }
    }

    /** Hands the next queued task to the executor; called again when each task ends. */
    public synchronized void scheduleNext() {
        Runnable next = queue.poll();
        // An empty poll clears active, so the next execute starts scheduling again; for example,
        // if A and B are queued, A runs and B waits until scheduleNext polls it.
        active = next != null;
        if (next != null) {
            executor.execute(next);
        }
    }
}
