/*
 * Keeps one failure status with its cause; every handleFailure call replaces both fields together
 * and never merges them.
 */
package apimanager;

import connection.ConnectionStatus;

/** One client's connection; it keeps the last failure it was told of. */
public final class ClientConnection {
    public ConnectionStatus failure;
    public Exception failureCause;

    public void handleFailure(ConnectionStatus status, Exception cause) {
        this.failure = status;
        this.failureCause = cause;
    }
}
