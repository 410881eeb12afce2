/*
 * Pairs a volatile values set, visible across threads once assigned, with a HashSet of providers
 * still held back.
 */
package components;

import providers.ValueProvider;

import java.util.HashSet;
import java.util.Set;

/** A set of values whose providers may arrive before the values are first needed. */
public final class ProviderSet {
    public volatile Set<Object> values;
    public final Set<ValueProvider> pendingProviders = new HashSet<>();
}
