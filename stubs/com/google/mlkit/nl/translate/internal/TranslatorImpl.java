package com.google.mlkit.nl.translate.internal;

import app.keyboard.DispatchTask;

import com.google.mlkit.common.sdkinternal.MLTaskExecutor;

import tasks.PendingTask;
import tasks.TaskSource;
import translate.LanguagePair;
import translate.Translator;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Stand-in for ML Kit's on-device translator. It translates word by word with the small word list
 * in WordList, leaving unknown words as they are; translating before its model is downloaded
 * fails. Work runs on the background executor MLTaskExecutor.
 */
public final class TranslatorImpl implements Translator {
    public final LanguagePair pair;
    public final TranslateJni jni;
    public final TaskRunner taskRunner = new TaskRunner();

    public TranslatorImpl(LanguagePair pair) {
        this.pair = pair;
        this.jni = new TranslateJni(pair);
    }

    public PendingTask translate(String text) {
        return taskRunner.submit(MLTaskExecutor.INSTANCE, () -> jni.translate(text));
    }

    /** Runs ML tasks: the callable's result or failure settles the returned task. */
    public static final class TaskRunner {
        public PendingTask submit(Executor executor, Callable callable) {
            TaskSource source = new TaskSource();
            executor.execute(new DispatchTask(callable, source, 14));
            return source.task;
        }
    }
}
