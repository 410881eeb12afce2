/*
 * Holds one process-wide concurrent map in a static final field, so every caller shares and clears
 * the same entries.
 */
package internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loaded translation models, emptied when the translator is released. */
public final class ModelCache {
    public static final Map<Object, Object> entries = new ConcurrentHashMap<>();

    private ModelCache() {
    }
}
