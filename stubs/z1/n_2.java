package z1;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Stand-in for ML Kit's background executor: a small pool of daemon threads. */
public final class n_2 extends ThreadPoolExecutor {
    public static final n_2 INSTANCE = new n_2();

    private n_2() {
        super(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, "mlkit-background");
            thread.setDaemon(true);
            return thread;
        });
        allowCoreThreadTimeOut(true);
    }
}
