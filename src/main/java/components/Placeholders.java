/*
 * A non-instantiable holder for the EMPTY provider that OptionalValue starts from.
 */
package components;

import providers.ValueProvider;

public final class Placeholders {
    /** Stands in for a provider that has not been handed over yet; it gives null. */
    public static final ValueProvider EMPTY = () -> null;

    private Placeholders() {
    }
}
