/*
 * Runs one of many small jobs, chosen by kind, with target and payload cast to whatever types that
 * kind expects. Some kinds chain or deliver task results to listeners. Others finish UI work such
 * as opening an overflow popup, applying a typeface or repeating a keyboard action. The rest
 * release resources, report client connection results or run one task of a serial executor. A kind
 * given objects of the wrong types fails with a ClassCastException when run.
 */
package app.keyboard;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.mlkit.nl.translate.internal.TranslateJni;

import apimanager.ApiKey;
import apimanager.ApiManager;
import apimanager.ClientConnection;
import binding.ConnectionCallback;
import cleanup.CleanupReference;
import clients.ApiClient;
import common.AccountAccessor;
import common.Checks;
import components.OptionalValue;
import components.Placeholders;
import components.ProviderHandler;
import components.ProviderSet;
import connection.ConnectionStatus;
import continuations.SuccessStep;
import internal.ModelCache;
import internal.TranslationCache;
import menus.MenuModel;
import menus.PopupHandle;
import mlerrors.MlTaskException;
import providers.ValueProvider;
import refs.TargetRef;
import results.ResultSink;
import serial.SerialExecutor;
import tasks.CompleteListener;
import tasks.DirectExecutor;
import tasks.ExecutorHolder;
import tasks.FailureListener;
import tasks.PendingTask;
import tasks.SuccessListener;
import tasks.TaskContinuation;
import tasks.TaskExecutionException;
import tasks.TaskListener;
import tasks.TaskSource;
import widgets.FontReceiver;
import widgets.MenuPresenter;
import widgets.OverflowPopup;
import widgets.ToolbarMenuCallback;

import java.lang.ref.ReferenceQueue;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); any value above 15 falls through to the serial-executor branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Adds the provider's value to the set, or defers the provider while values is still null.
     * Holding the set's lock makes the null check and the add one step for anyone else using that
     * lock.
     */
    private final void deliverResult() {
        ProviderSet providerSet = (ProviderSet) this.target;
        ValueProvider provider = (ValueProvider) this.payload;
        synchronized (providerSet) {
            if (providerSet.values == null) {
                providerSet.pendingProviders.add(provider);
            } else {
                providerSet.values.add(provider.get());
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            // Runs the keyboard action, then reposts this same runnable on the handler 60 ms
            // later, so it repeats until it is removed from the handler's queue.
            case 0:
                {
                    ((KeyboardActionTask) target).call();
                    ((Handler) payload).postDelayed(this, 60L);
                    return;
                }
            case 1:
                {
                    OverflowPopup popup = (OverflowPopup) target;
                    MenuPresenter presenter = (MenuPresenter) payload;
                    MenuModel menu = presenter.menu;
                    if (menu != null) {
                        TargetRef callbackRef = menu.callback;
                        if (callbackRef != null) {
                            ToolbarMenuCallback toolbarCallback = ((ActionMenuView) callbackRef.target).toolbarCallback;
                            if (toolbarCallback != null) {
                                Toolbar toolbar = toolbarCallback.toolbar;
                                MenuPresenter toolbarPresenter = toolbar.menuView.presenter;
                                PopupHandle shownPopup;
                                if (toolbarPresenter == null || (shownPopup = toolbarPresenter.overflowPopup) == null || !shownPopup.isShowing()) {
                                    Iterator iterator = ((CopyOnWriteArrayList) toolbar.menuHost.providers).iterator();
                                    if (iterator.hasNext()) {
                                        iterator.next().getClass();
                                        throw new ClassCastException();
                                    }
                                }
                            }
                        }
                    }
                    // The popup is only shown while the presenter's menu view is attached to a
                    // window. A popup already showing is simply recorded as the presenter's
                    // overflow popup, and one without an anchor view is neither shown nor
                    // recorded.
                    View menuView = presenter.menuView;
                    if (menuView != null && menuView.getWindowToken() != null) {
                        if (!popup.isShowing()) {
                            if (popup.anchorView != null) {
                                popup.show(0, 0, false, false);
                                presenter.overflowPopup = popup;
                            }
                        } else {
                            presenter.overflowPopup = popup;
                        }
                    }
                    // Cleared on every path, including when nothing was shown.
                    presenter.pendingOpen = null;
                    return;
                }
            // Continuation step that receives the finished task itself. A TaskExecutionException
            // is unwrapped to its cause when that cause is an Exception. Failures thrown here go
            // straight to the result task held in listener.delegate.
            case 2:
                {
                    TaskListener listener = (TaskListener) payload;
                    PendingTask resultTask = (PendingTask) listener.delegate;
                    PendingTask nextTask;
                    try {
                        nextTask = (PendingTask) ((TaskContinuation) listener.callback).then((PendingTask) target);
                    } catch (TaskExecutionException executionException) {
                        if (executionException.getCause() instanceof Exception) {
                            resultTask.setException((Exception) executionException.getCause());
                            return;
                        }
                        resultTask.setException(executionException);
                        return;
                    } catch (Exception exception) {
                        resultTask.setException(exception);
                        return;
                    }
                    // A continuation must return a task. Null is reported to the listener as a
                    // NullPointerException.
                    if (nextTask == null) {
                        listener.onFailure(new NullPointerException("Continuation returned null"));
                    } else {
                        // The listener follows the returned task through the immediate executor:
                        // it is added as success and failure listener, and a wrapping TaskListener
                        // is queued on listenerQueue before flushIfComplete is called.
                        DirectExecutor executor = ExecutorHolder.IMMEDIATE;
                        nextTask.addSuccessListener(executor, listener);
                        nextTask.addFailureListener(executor, listener);
                        TaskListener cancelListener = new TaskListener(executor, listener);
                        nextTask.listenerQueue.add(cancelListener);
                        nextTask.flushIfComplete();
                    }
                    return;
                }
            // Kinds 3 to 5 call the user's listener while holding the lock on listener.callback,
            // so each delivery runs under the same lock as other code that takes it.
            case 3:
                synchronized (((TaskListener) this.payload).callback) {
                    ((CompleteListener) ((TaskListener) this.payload).delegate).onComplete((PendingTask) target);
                }
                return;
            case 4:
                synchronized (((TaskListener) this.payload).callback) {
                    FailureListener failureListener = (FailureListener) ((TaskListener) this.payload).delegate;
                    Exception exception = ((PendingTask) target).getException();
                    // Failure delivery expects the task to carry an exception; a null one is
                    // rejected here.
                    Checks.notNull(exception);
                    failureListener.onFailure(exception);
                }
                return;
            case 5:
                synchronized (((TaskListener) this.payload).callback) {
                    ((SuccessListener) ((TaskListener) this.payload).delegate).onSuccess(((PendingTask) target).getResult());
                }
                return;
            // Like kind 2, but the continuation receives the task's result instead of the task.
            // Errors go through listener.onFailure, and a CancellationException becomes
            // onCanceled.
            case 6:
                {
                    TaskListener listener = (TaskListener) payload;
                    PendingTask nextTask;
                    try {
                        nextTask = ((SuccessStep) listener.callback).then(((PendingTask) target).getResult());
                    } catch (TaskExecutionException executionException) {
                        if (executionException.getCause() instanceof Exception) {
                            listener.onFailure((Exception) executionException.getCause());
                            return;
                        }
                        listener.onFailure(executionException);
                        return;
                    } catch (CancellationException cancellation) {
                        listener.onCanceled();
                        return;
                    } catch (Exception exception) {
                        listener.onFailure(exception);
                        return;
                    }
                    if (nextTask == null) {
                        listener.onFailure(new NullPointerException("Continuation returned null"));
                        return;
                    }
                    DirectExecutor executor = ExecutorHolder.IMMEDIATE;
                    nextTask.addSuccessListener(executor, listener);
                    nextTask.addFailureListener(executor, listener);
                    TaskListener cancelListener = new TaskListener(executor, listener);
                    nextTask.listenerQueue.add(cancelListener);
                    nextTask.flushIfComplete();
                    return;
                }
            case 7:
                {
                    OptionalValue optional = (OptionalValue) target;
                    ValueProvider provider = (ValueProvider) payload;
                    // A provider can be set once: any delegate other than the EMPTY placeholder
                    // means it was already provided.
                    if (optional.delegate != Placeholders.EMPTY) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    ProviderHandler handler;
                    // The pending handler is taken and the delegate replaced under one lock, so
                    // another thread using that lock sees both changes together.
                    synchronized (optional) {
                        handler = optional.pendingHandler;
                        optional.pendingHandler = null;
                        optional.delegate = provider;
                    }
                    // fails with a NullPointerException when no handler was pending
                    handler.getClass();
                    return;
                }
            case 8:
                deliverResult();
                return;
            case 9:
                {
                    // Passing false to jobFinished tells the job scheduler not to reschedule the
                    // job.
                    JobService jobService = (JobInfoSchedulerService) target;
                    JobParameters params = (JobParameters) payload;
                    jobService.jobFinished(params, false);
                    return;
                }
            case 10:
                {
                    TargetRef ref = (TargetRef) target;
                    Typeface typeface = (Typeface) payload;
                    FontReceiver receiver = (FontReceiver) ref.target;
                    // The referenced receiver may be null, in which case the typeface is dropped.
                    if (receiver != null) {
                        receiver.applyTypeface(typeface);
                    }
                    return;
                }
            case 11:
                ((ResultSink) target).deliver(payload);
                return;
            case 12:
                {
                    // Status code 0 is success. If the manager no longer holds a connection for
                    // the callback's key, the result is ignored.
                    ConnectionStatus status = (ConnectionStatus) target;
                    ConnectionCallback callback = (ConnectionCallback) payload;
                    ApiClient client = (ApiClient) callback.client;
                    ClientConnection connection = (ClientConnection) ((ApiManager) callback.manager).clients.get((ApiKey) callback.key);
                    if (connection != null) {
                        if (status.code == 0) {
                            callback.connected = true;
                            // Clients that need sign-in connect only with an account accessor
                            // present, using the scopes stored on the callback. Other clients
                            // connect with their own scopes and no accessor.
                            if (client.needsSignIn()) {
                                if (callback.connected) {
                                    AccountAccessor accessor = (AccountAccessor) callback.accountAccessor;
                                    if (accessor != null) {
                                        client.connectService(accessor, (Set) callback.scopes);
                                    }
                                }
                            } else {
                                try {
                                    client.connectService(null, client.scopes());
                                } catch (SecurityException securityException) {
                                    // A SecurityException while connecting disconnects the client
                                    // and reports failure with status code 10.
                                    client.disconnect("Failed to get service from broker.");
                                    connection.handleFailure(new ConnectionStatus(10), null);
                                }
                            }
                        } else {
                            // Any non-zero status is passed on unchanged to the connection's
                            // failure handling.
                            connection.handleFailure(status, null);
                        }
                    }
                    return;
                }
            case 13:
                {
                    ReferenceQueue queue = (ReferenceQueue) target;
                    // queue.remove() blocks until a reference is enqueued. The loop keeps waiting
                    // for as long as the payload set is non-empty.
                    while (!((Set) payload).isEmpty()) {
                        try {
                            CleanupReference reference = (CleanupReference) queue.remove();
                            // The reference is first removed from its references set, and its
                            // action runs only if that removal succeeded. A reference already gone
                            // from the set is skipped, so this loop never runs the same action
                            // twice.
                            if (!reference.references.remove(reference)) {
                                continue;
                            }
                            reference.clear();
                            reference.action.run();
                        } catch (InterruptedException interrupted) {
                            // keep draining while references remain
                        }
                    }
                    return;
                }
            // Runs the callable and completes the source with its result. An MlTaskException is
            // passed through as is, and any other Exception is wrapped in one with a generic
            // message.
            case 14:
                {
                    Callable callable = (Callable) target;
                    TaskSource source = (TaskSource) payload;
                    Object result;
                    try {
                        result = callable.call();
                    } catch (MlTaskException taskException) {
                        source.setException(taskException);
                        return;
                    } catch (Exception exception) {
                        source.setException(new MlTaskException("Internal error has occurred when executing ML Kit tasks", exception));
                        return;
                    }
                    source.setResult(result);
                    return;
                }
            case 15:
                {
                    TranslateJni translateJni = (TranslateJni) target;
                    TaskSource source = (TaskSource) payload;
                    // Reference-counted release: each call drops one user, the count may never go
                    // below zero, and only the call that reaches zero releases the native side and
                    // clears loaded. For example, with two users the first call leaves 1 and keeps
                    // the native side, and the second reaches 0 and releases it.
                    int remaining = translateJni.users.decrementAndGet();
                    Checks.state(remaining >= 0);
                    if (remaining == 0) {
                        translateJni.release();
                        translateJni.loaded.set(false);
                    }
                    // Both caches are cleared on every call, not only when the last user leaves.
                    TranslationCache.entries.clear();
                    ModelCache.entries.clear();
                    source.setResult(null);
                    return;
                }
            default:
                {
                    SerialExecutor executor = (SerialExecutor) target;
                    // only one thread may run a task at a time
                    Checks.state(executor.runningThread.getAndSet(Thread.currentThread()) == null);
                    // On failure, runningThread is reset and the next task scheduled before the
                    // throwable is rethrown, so one failing task does not stop the queue. An error
                    // during that cleanup is attached to the original as suppressed.
                    Runnable task = (Runnable) payload;
                    try {
                        task.run();
                    } catch (Throwable failure) {
                        try {
                            executor.runningThread.set(null);
                            executor.scheduleNext();
                        } catch (Throwable cleanupFailure) {
                            failure.addSuppressed(cleanupFailure);
                        }
                        throw failure;
                    }
                    // The success path does the same reset and scheduling as the failure path
                    // above.
                    executor.runningThread.set(null);
                    executor.scheduleNext();
                    return;
                }
        }
    }

    // Same as the other constructor, with the two objects given in reverse order.
    public DispatchTask(Object payload, Object target, int kind, boolean reversed) {
        // The boolean is not stored; it only gives this constructor a signature distinct from the
        // first one.
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
