package androidx.emoji2.text;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import java.util.concurrent.Callable;

/**
 * Stand-in for ML Kit's model download task (kind 3, the only kind here): downloads and loads the
 * translator a's model under the download conditions b.
 */
public final class s_2 implements Callable<Object> {
    public final Object a;
    public final Object b;
    public final int c;

    public s_2(Object a, Object b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public Object call() throws Exception {
        ((TranslatorImpl) a).jni.load();
        return null;
    }
}
