/*
 * Pairs a volatile provider slot, visible across threads once replaced, with the handler waiting
 * to fill it.
 */
package components;

import providers.ValueProvider;

/** A value whose provider is handed over once, later; until then delegate is EMPTY. */
public final class OptionalValue {
    public volatile ValueProvider delegate = Placeholders.EMPTY;
    public ProviderHandler pendingHandler;

    public OptionalValue(ProviderHandler pendingHandler) {
        this.pendingHandler = pendingHandler;
    }
}
