package com.google.mlkit.nl.translate.internal;

import java.util.concurrent.Callable;

/**
 * Stand-in for ML Kit's model download task (kind 3, the only kind here): downloads and loads the
 * translator's model under the download conditions.
 */
public final class ModelDownloadTask implements Callable<Object> {
    public final Object translator;
    public final Object conditions;
    public final int kind;

    public ModelDownloadTask(Object translator, Object conditions, int kind) {
        this.translator = translator;
        this.conditions = conditions;
        this.kind = kind;
    }

    /**
     * Ignores conditions and kind; the word list loads without downloading.
     */
    @Override
    public Object call() throws Exception {
        ((TranslatorImpl) translator).jni.load();
        return null;
    }
}
