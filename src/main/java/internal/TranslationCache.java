/*
 * Holds one process-wide concurrent map in a static final field; like any ConcurrentHashMap, it
 * rejects null keys and values.
 */
package internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Translations kept for reuse, emptied when the translator is released. */
public final class TranslationCache {
    public static final Map<Object, Object> entries = new ConcurrentHashMap<>();

    private TranslationCache() {
    }
}
