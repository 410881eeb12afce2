/*
 * Unit tests of the task classes: a TaskSource settles a PendingTask, and continuations, success
 * steps and listeners react to how it settled. Every callback runs on an immediate executor, so
 * outcomes can be asserted right after setResult or setException. The last test runs DispatchTask
 * directly to see how a callable's result or exception becomes the task's outcome.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.keyboard.DispatchTask;

import continuations.SuccessStep;
import mlerrors.MlTaskException;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class TasksTest {
    private static final Executor NOW = ExecutorHolder.IMMEDIATE;

    private static PendingTask done(Object result) {
        TaskSource source = new TaskSource();
        source.setResult(result);
        return source.task;
    }

    private static PendingTask failed(Exception failure) {
        TaskSource source = new TaskSource();
        source.setException(failure);
        return source.task;
    }

    private static PendingTask afterSuccess(PendingTask task, SuccessStep step) {
        PendingTask next = new PendingTask();
        // Tasks from done and failed are already settled when this listener is queued, so
        // flushIfComplete is called to deliver it straight away.
        task.listenerQueue.add(new TaskListener(NOW, next, step, TaskListener.SUCCESS_CONTINUATION));
        task.flushIfComplete();
        return next;
    }

    private static PendingTask runMl(Callable callable) {
        TaskSource source = new TaskSource();
        // 14 is the value TranslatorImpl.TaskRunner passes, so the callable settles the task as ML
        // work does, but on this thread.
        new DispatchTask(callable, source, 14).run();
        return source.task;
    }

    @Test
    public void continuationsChainAndSettleTheirTaskOnEveryPath() {
        TaskSource first = new TaskSource();
        // The continuation is attached before first settles, so it runs when setResult is called
        // below.
        PendingTask chained = first.task.continueWithTask(NOW, task -> done(task.getResult() + "!"));
        first.setResult("hi");
        assertEquals("hi!", chained.getResult());
        IOException cause = new IOException("offline");
        // Calling getResult on the failed task makes the chained task fail with that same
        // IOException, not a wrapper.
        assertSame(cause, failed(cause).continueWithTask(NOW, task -> task.getResult()).getException());
        assertSame(cause, done("x").continueWithTask(NOW, task -> failed(cause)).getException());
        // A continuation that returns null fails the chained task instead of giving it a null
        // result.
        assertEquals("Continuation returned null",
                done("x").continueWithTask(NOW, task -> null).getException().getMessage());
    }

    @Test
    public void listenersHearOnlyTheOutcomesTheyAskFor() {
        List<Object> heard = new ArrayList<>();
        TaskSource ok = new TaskSource();
        ok.task.addSuccessListener(NOW, heard::add).addFailureListener(NOW, heard::add);
        ok.task.listenerQueue.add(new TaskListener(NOW, (CompleteListener) task -> heard.add("complete"),
                new Object(), TaskListener.COMPLETE));
        ok.setResult("value");
        Exception failure = new IllegalStateException("bad");
        failed(failure).addSuccessListener(NOW, heard::add).addFailureListener(NOW, heard::add);
        // Listeners run in the order they were added; the failure listener is skipped for the
        // successful task and the success listener for the failed one.
        assertEquals(List.of("value", "complete", failure), heard);
    }

    @Test
    public void successStepsRunOnSuccessAndPassFailuresAndCancellationsOn() {
        assertEquals("step2", afterSuccess(done("step"), result -> done(result + "2")).getResult());
        IOException cause = new IOException("offline");
        // On failure the step is skipped and the same exception passes on to the next task.
        assertSame(cause, afterSuccess(failed(cause), result -> done("unused")).getException());
        assertEquals("Continuation returned null",
                afterSuccess(done("x"), result -> null).getException().getMessage());
        TaskSource canceled = new TaskSource();
        canceled.task.cancel();
        assertTrue(afterSuccess(canceled.task, result -> done("unused")).isCanceled());
    }

    @Test
    public void mlTasksSettleWithTheResultOrAWrappedError() {
        assertEquals("ok", runMl(() -> "ok").getResult());
        MlTaskException own = new MlTaskException("own", null);
        // An MlTaskException thrown by the callable settles the task as it is.
        assertSame(own, runMl(() -> {
            throw own;
        }).getException());
        Exception wrapped = runMl(() -> {
            throw new IOException("disk");
        }).getException();
        // Any other exception is wrapped in one carrying this fixed message, with the original
        // kept as its cause.
        assertEquals("Internal error has occurred when executing ML Kit tasks", wrapped.getMessage());
        assertTrue(wrapped.getCause() instanceof IOException);
    }
}
