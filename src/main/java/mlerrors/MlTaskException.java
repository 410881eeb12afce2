/*
 * A checked exception that carries a message and the cause of a failed ML task.
 */
package mlerrors;

/** A failed on-device ML task. */
public final class MlTaskException extends Exception {
    public MlTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
