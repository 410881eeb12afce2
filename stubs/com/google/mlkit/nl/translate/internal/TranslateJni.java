package com.google.mlkit.nl.translate.internal;

import mlerrors.MlTaskException;
import translate.LanguagePair;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for ML Kit's native translation engine. Its "model" is the language pair's word list
 * from WordList, loaded by the download; users counts the model's users.
 */
public final class TranslateJni {
    public final AtomicInteger users = new AtomicInteger();
    public final AtomicBoolean loaded = new AtomicBoolean();
    public final LanguagePair pair;
    private volatile Map<String, String> model;

    public TranslateJni(LanguagePair pair) {
        this.pair = pair;
    }

    /** Downloads and loads the model; only English and Arabic are served. */
    public void load() throws MlTaskException {
        Map<String, String> words = WordList.forPair(pair.source, pair.target);
        if (words == null) {
            throw new MlTaskException("No translation model for " + pair.source + "-" + pair.target, null);
        }
        model = words;
        if (loaded.compareAndSet(false, true)) {
            users.incrementAndGet();
        }
    }

    public String translate(String text) throws MlTaskException {
        Map<String, String> words = model;
        if (!loaded.get() || words == null) {
            throw new MlTaskException("The translation model is not downloaded", null);
        }
        // ML Kit's engine translates whole sentences with a neural model in many languages; this
        // stub swaps known words one by one.
        return WordList.translate(words, text);
    }

    /** Frees the loaded model. */
    public void release() {
        model = null;
    }
}
