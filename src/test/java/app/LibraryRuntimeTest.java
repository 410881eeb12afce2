/*
 * Exercises runtime pieces under Robolectric, mostly by building them directly and running a
 * DispatchTask made from the objects it works on plus an integer tag. Here tag 12 hands a
 * connection result to a ConnectionCallback, 13 drains a reference queue of CleanupReference
 * entries, and 15 releases a user of a TranslateJni model. The other tests do four things: feed
 * SerialExecutor through an executor stepped by hand, round-trip saved view states through
 * Parcels, check the shared EmojiHolder loader, and run the profile install with SDK_INT rewritten
 * by reflection. Static state a test changes is cleared beforehand or restored in a finally block.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.view.AbsSavedState;

import androidx.profileinstaller.ProfileInstallerInitializer;

import apimanager.ApiKey;
import apimanager.ApiManager;
import apimanager.ClientConnection;
import app.emoji.EmojiHolder;
import app.keyboard.DispatchTask;
import app.profile.ProfileInstallTask;
import app.profile.ProfileSaver;
import app.profile.ProfileTools;
import binding.ConnectionCallback;
import cleanup.CleanupReference;
import clients.ApiClient;
import common.AccountAccessor;
import connection.ConnectionStatus;
import internal.ModelCache;
import internal.TranslationCache;
import serial.SerialExecutor;
import tasks.TaskSource;
import translate.LanguagePair;
import ui.compat.SavedStateCreator;
import ui.compat.ViewSavedState;
import ui.compat.WidgetSavedState;

import com.google.mlkit.nl.translate.internal.TranslateJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryRuntimeTest {
    /** Records the scopes it is connected with and why it was disconnected. */
    private static final class Client implements ApiClient {
        /**
         * Holds the scope set of each connectService call and each disconnect reason, in call
         * order, so one list shows both kinds of call.
         */
        final List<Object> calls = new ArrayList<>();
        /**
         * Returned by needsSignIn; when true the callback is expected to connect only once an
         * account accessor is present.
         */
        boolean signIn;
        /**
         * When set, connectService throws it before recording anything, so a test can see how the
         * callback reports a failing client.
         */
        RuntimeException failure;

        public boolean needsSignIn() {
            return signIn;
        }

        public void connectService(AccountAccessor accessor, Set scopes) {
            if (failure != null) {
                throw failure;
            }
            calls.add(scopes);
        }

        public Set scopes() {
            return Set.of("own");
        }

        public void disconnect(String reason) {
            calls.add(reason);
        }
    }

    /**
     * Puts a fresh ClientConnection under a new ApiKey in a new ApiManager and runs DispatchTask
     * tag 12 with a ConnectionStatus of the given code. It then returns whatever connection the
     * manager holds for that key, so the caller can read its failure. The callback's scopes are
     * fixed to {granted} so they can be told apart from the client's own {own}.
     */
    private static ClientConnection connect(Client client, int code, AccountAccessor accessor) {
        ApiManager manager = new ApiManager();
        ApiKey key = new ApiKey();
        manager.clients.put(key, new ClientConnection());
        ConnectionCallback callback = new ConnectionCallback(client, manager, key);
        callback.accountAccessor = accessor;
        callback.scopes = Set.of("granted");
        new DispatchTask(new ConnectionStatus(code), callback, 12).run();
        return manager.clients.get(key);
    }

    @Test
    public void connectionResultsConnectSignInOnlyWithAnAccountAndReportFailures() {
        Client plain = new Client();
        // Status 0 without sign-in: the client is connected with its own scopes and no failure is
        // stored.
        assertNull(connect(plain, 0, null).failure);
        assertEquals(List.of(Set.of("own")), plain.calls);
        Client signIn = new Client();
        signIn.signIn = true;
        // Sign-in needed but no accessor: connectService is never reached, so nothing is recorded.
        connect(signIn, 0, null);
        assertTrue(signIn.calls.isEmpty());
        // With an accessor, the callback's granted scopes are passed instead of the client's own.
        connect(signIn, 0, new AccountAccessor() {
        });
        assertEquals(List.of(Set.of("granted")), signIn.calls);
        Client broken = new Client();
        // A SecurityException from connectService becomes failure code 10 plus a disconnect
        // carrying the broker message.
        broken.failure = new SecurityException();
        assertEquals(10, connect(broken, 0, null).failure.code);
        assertEquals(List.of("Failed to get service from broker."), broken.calls);
        // A non-zero status is copied into the failure unchanged, here 7.
        assertEquals(7, connect(new Client(), 7, null).failure.code);
    }

    @Test
    public void queuedCleanupsRunOnceAndLeaveTheSet() {
        ReferenceQueue<Object> queue = new ReferenceQueue<>();
        Set<CleanupReference> live = ConcurrentHashMap.newKeySet();
        AtomicInteger runs = new AtomicInteger();
        CleanupReference first = new CleanupReference(new Object(), queue, live, runs::incrementAndGet);
        CleanupReference second = new CleanupReference(new Object(), queue, live, runs::incrementAndGet);
        CleanupReference done = new CleanupReference(new Object(), queue, live, runs::incrementAndGet);
        // Taking done out of the live set before enqueueing means the drain must run only the two
        // still in it, so runs ends at 2, not 3, and the set ends empty.
        live.remove(done);
        first.enqueue();
        second.enqueue();
        done.enqueue();
        new DispatchTask(queue, live, 13).run();
        assertEquals(2, runs.get());
        assertTrue(live.isEmpty());
    }

    @Test
    public void releasingTheTranslatorFreesItsModelAtTheLastUser() throws Exception {
        // Loading and then adding one user keeps the model alive through the first release; only
        // the second release unloads it.
        TranslateJni jni = new TranslateJni(new LanguagePair("en", "ar"));
        jni.load();
        jni.users.incrementAndGet();
        // Both caches are seeded so the test can see the last release empty them.
        TranslationCache.entries.put("hello", "مرحبا");
        ModelCache.entries.put("en-ar", jni);
        new DispatchTask(jni, new TaskSource(), 15).run();
        assertTrue(jni.loaded.get());
        TaskSource last = new TaskSource();
        // The second release completes the given TaskSource's task, unloads the model and clears
        // TranslationCache and ModelCache.
        new DispatchTask(jni, last, 15).run();
        assertFalse(jni.loaded.get());
        assertTrue(last.task.isComplete());
        assertTrue(TranslationCache.entries.isEmpty() && ModelCache.entries.isEmpty());
        try {
            // A third release drives users to -1 and throws IllegalStateException instead of
            // unloading again.
            new DispatchTask(jni, new TaskSource(), 15).run();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(-1, jni.users.get());
        }
    }

    @Test
    public void theSerialExecutorRunsOneTaskAtATimeAndKeepsTheTasksOwnFailure() {
        List<Runnable> handedOver = new ArrayList<>();
        boolean[] reject = {false};
        // The backing executor only records what it is handed, so the test runs each hand-over
        // itself; setting reject[0] makes it throw RejectedExecutionException instead.
        SerialExecutor serial = new SerialExecutor(task -> {
            if (reject[0]) {
                throw new RejectedExecutionException();
            }
            handedOver.add(task);
        });
        List<String> ran = new ArrayList<>();
        RuntimeException failure = new RuntimeException("task failed");
        serial.execute(() -> ran.add("a"));
        serial.execute(() -> {
            throw failure;
        });
        serial.execute(() -> ran.add("c"));
        // Three tasks queued before anything runs give a single hand-over: each next task is
        // handed over only as the current one finishes.
        assertEquals(1, handedOver.size());
        // Running "a" hands over the failing task; that task's exception comes out unchanged, yet
        // the task after it was still handed over.
        handedOver.get(0).run();
        try {
            handedOver.get(1).run();
            fail();
        } catch (RuntimeException e) {
            assertSame(failure, e);
        }
        handedOver.get(2).run();
        assertEquals(List.of("a", "c"), ran);
        // Once the queue is drained active is false, so the next execute hands over at once.
        assertFalse(serial.active);
        serial.execute(() -> {
            throw failure;
        });
        serial.execute(() -> ran.add("d"));
        // With hand-over now rejected and the task itself failing, the task's own exception is the
        // one thrown, carrying the RejectedExecutionException as a suppressed exception.
        reject[0] = true;
        try {
            handedOver.get(3).run();
            fail();
        } catch (RuntimeException e) {
            assertSame(failure, e);
            assertTrue(e.getSuppressed()[0] instanceof RejectedExecutionException);
        }
    }

    @Test
    public void savedStatesSurviveAParcelAndTheEmptyStateRejectsASuperState() {
        ClassLoader loader = getClass().getClassLoader();
        Parcel empty = Parcel.obtain();
        // A null parcelable reads back as no super state, which ViewSavedState's creator turns
        // into AbsSavedState.EMPTY_STATE.
        empty.writeParcelable(null, 0);
        empty.setDataPosition(0);
        ViewSavedState view = (ViewSavedState) ViewSavedState.CREATOR.createFromParcel(empty, loader);
        assertSame(AbsSavedState.EMPTY_STATE, view.getSuperState());
        Parcel wrapped = Parcel.obtain();
        wrapped.writeParcelable(view, 0);
        wrapped.setDataPosition(0);
        // SavedStateCreator(1) reads the ViewSavedState as the super state of a WidgetSavedState;
        // one more write and read keeps the chain down to EMPTY_STATE.
        WidgetSavedState widget = (WidgetSavedState) new SavedStateCreator(1).createFromParcel(wrapped);
        Parcel copy = Parcel.obtain();
        copy.writeParcelable(widget, 0);
        copy.setDataPosition(0);
        WidgetSavedState restored = copy.readParcelable(loader);
        assertSame(AbsSavedState.EMPTY_STATE, ((ViewSavedState) restored.getSuperState()).getSuperState());
        // Rewinding sends the same bytes to SavedStateCreator(2), which throws on a real super
        // state but returns EMPTY_STATE itself for the parcel holding null.
        wrapped.setDataPosition(0);
        try {
            new SavedStateCreator(2).createFromParcel(wrapped, loader);
            fail();
        } catch (IllegalStateException expected) {
            empty.setDataPosition(0);
            assertSame(AbsSavedState.EMPTY_STATE, new SavedStateCreator(2).createFromParcel(empty));
        }
    }

    @Test
    public void oneEmojiLoaderIsSharedAndHoldsTheApplicationContext() {
        // Clearing the shared holder first stops a loader left by an earlier test from deciding
        // the result.
        EmojiHolder.INSTANCE.loader = null;
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        androidx.emoji2.text.EmojiFontLoader loader = EmojiHolder.getLoader(activity);
        // The activity and the application get the same loader, and it holds the application
        // context rather than the activity.
        assertSame(loader, EmojiHolder.getLoader(RuntimeEnvironment.getApplication()));
        assertSame(RuntimeEnvironment.getApplication(), loader.context);
    }

    @Test
    public void theProfileInstallRunsItsStepsAndReportsOnTheGivenExecutor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new ProfileInstallTask(new ProfileInstallerInitializer(), context).run();
        // Nothing is logged by 4999 ms of main-looper time; one more second passes 5000 ms, and
        // the result log then arrives asynchronously, so the loop polls for up to 500 × 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("ProfileInstaller").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("result 3: 35", ShadowLog.getLogsForTag("ProfileInstaller").get(0).msg);

        List<Runnable> delivered = new ArrayList<>();
        List<Object> results = new ArrayList<>();
        File file = new File(context.getCacheDir(), "primary.prof");
        try {
            // SDK_INT is rewritten by reflection and set back to 35 in finally so later tests see
            // the same level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 31);
            // install reports through the given executor: nothing arrives until the queued
            // runnables run, and then RESULT_BASELINE_PROFILE_NOT_FOUND comes.
            ProfileTools.install(context, delivered::add, (code, data) -> results.add(code), false);
            assertTrue(results.isEmpty());
            delivered.forEach(Runnable::run);
            assertEquals(List.of(ProfileTools.RESULT_BASELINE_PROFILE_NOT_FOUND), results);
            // At level 31 ProfileSaver takes the shared METADATA_API31 array, while at 27 it
            // builds the bytes "009\0".
            assertSame(ProfileTools.METADATA_API31, new ProfileSaver(context.getAssets(), Runnable::run, null, "p", file).dexMetadata);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
            assertEquals("009\0", new String(new ProfileSaver(context.getAssets(), Runnable::run, null, "p", file).dexMetadata));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // At 35 there is no dex metadata, and a missing asset opens as null instead of throwing.
        ProfileSaver saver = new ProfileSaver(context.getAssets(), Runnable::run, null, "p", file);
        assertNull(saver.dexMetadata);
        assertNull(saver.openAssetStream(context.getAssets(), "dexopt/missing.prof"));
    }
}
