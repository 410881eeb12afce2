/*
 * Maps each ApiKey to its ClientConnection in a concurrent, thread-shared map.
 */
package apimanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiManager {
    public final Map<ApiKey, ClientConnection> clients = new ConcurrentHashMap<>();
}
