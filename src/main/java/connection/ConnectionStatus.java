/*
 * Carries the numeric result code of one connection attempt in a single final field.
 */
package connection;

/** The outcome of a connection attempt: 0 is success. */
public final class ConnectionStatus {
    public final int code;

    public ConnectionStatus(int code) {
        this.code = code;
    }
}
