package components;

/** Waits for an optional value's provider to be handed over. */
public interface ProviderHandler {
}
