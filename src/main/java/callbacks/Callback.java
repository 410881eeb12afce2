/*
 * One-method callback; the download path in SetupActivity reads a null result as success.
 */
package callbacks;

/** Receives the outcome of one piece of work. */
public interface Callback {
    void onComplete(Object result);
}
