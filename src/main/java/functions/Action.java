/*
 * A no-argument callback that returns an object whenever it is called.
 */
package functions;

/** A deferred piece of work, such as a key press or a translator factory. */
public interface Action {
    Object call();
}
