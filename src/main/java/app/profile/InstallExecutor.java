/*
 * Runs each task at once on the calling thread, with no queue and no thread switch.
 */
package app.profile;

import java.util.concurrent.Executor;

/** Reports install results on the installing thread itself. */
public final class InstallExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
