/*
 * Bundles a client, its manager and the key naming it in manager.clients; connected,
 * accountAccessor and scopes stay at their defaults until set elsewhere.
 */
package binding;

import apimanager.ApiKey;
import apimanager.ApiManager;
import clients.ApiClient;
import common.AccountAccessor;

import java.util.Set;

/** Waits for one client's connection result. */
public final class ConnectionCallback {
    public final ApiClient client;
    public final ApiManager manager;
    public final ApiKey key;
    public boolean connected;
    public AccountAccessor accountAccessor;
    public Set scopes;

    public ConnectionCallback(ApiClient client, ApiManager manager, ApiKey key) {
        this.client = client;
        this.manager = manager;
        this.key = key;
    }
}
