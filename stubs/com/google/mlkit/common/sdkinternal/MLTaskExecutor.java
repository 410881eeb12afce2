/*
 * Runs tasks on two daemon threads that stop when idle, counting each task from submission until
 * it finishes.
 */
package com.google.mlkit.common.sdkinternal;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for ML Kit's background executor: a small pool of daemon threads. */
public final class MLTaskExecutor extends ThreadPoolExecutor {
    public static final MLTaskExecutor INSTANCE = new MLTaskExecutor();
    private final AtomicInteger unfinished = new AtomicInteger();

    private MLTaskExecutor() {
        super(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, "mlkit-background");
            thread.setDaemon(true);
            return thread;
        });
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable task) {
        unfinished.incrementAndGet();
        super.execute(task);
    }

    @Override
    protected void afterExecute(Runnable task, Throwable failure) {
        unfinished.decrementAndGet();
    }

    /** No task is waiting or running. */
    public boolean isQuiet() {
        return unfinished.get() == 0;
    }
}
