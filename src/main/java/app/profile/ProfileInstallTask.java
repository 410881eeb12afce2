/*
 * Runs profile installation in three hops, each a ProfileInstallTask with a step number. Step 0
 * posts step 1 on the main looper after a delay, and step 1 hands step 2 to a new pool with at
 * most one thread. Step 2 then calls ProfileTools.install on that pool thread with the default
 * callback, at least five seconds after step 0 ran.
 */
package app.profile;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallTask implements Runnable {
    public final int step;
    public final Context context;

    public ProfileInstallTask(Context context, int step) {
        this.step = step;
        this.context = context;
    }

    /**
     * Constructor used from the initializer; it always starts at step 0.
     */
    public ProfileInstallTask(ProfileInstallerInitializer initializer, Context context) {
        this.step = 0;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                // First delay step
                Looper mainLooper = Looper.getMainLooper();
                // API 28 and later get the handler from HandlerFactory; older versions use a plain
                // Handler on the main looper.
                Handler handler = (Build.VERSION.SDK_INT >= 28)
                    ? HandlerFactory.create(mainLooper)
                    : new Handler(mainLooper);

                Random random = new Random();
                int randomDelay = random.nextInt(1000);
                // The delay is 5000 ms plus 0 to 999 ms, e.g. a random value of 300 gives 5300 ms.
                handler.postDelayed(new ProfileInstallTask(context, 1), randomDelay + 5000);
                break;

            case 1:
                // Second step - schedule task in thread pool
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                executor.execute(new ProfileInstallTask(context, 2));
                break;

            default:
                // Third step - install on the pool thread
                InstallExecutor installer = new InstallExecutor();
                ProfileTools.install(context, installer, ProfileTools.DEFAULT_CALLBACK, false);
                break;
        }
    }
}
