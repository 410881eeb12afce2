/*
 * A client that may require sign-in and connects with account access and scopes.
 */
package clients;

import common.AccountAccessor;

import java.util.Set;

public interface ApiClient {
    boolean needsSignIn();

    void connectService(AccountAccessor accessor, Set scopes);

    Set scopes();

    void disconnect(String reason);
}
