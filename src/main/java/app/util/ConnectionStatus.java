package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which connections are down, by key ("network", "trade", "market"). A key is present in the
 * status map, with a non-empty value, only while that connection is down.
 */
public class ConnectionStatus {

    private static final ConnectionStatus INSTANCE = new ConnectionStatus();

    // Insertion order: the first entry is the connection that went down first.
    private final Map<String, String> downMap = new LinkedHashMap<>();

    private ConnectionStatus() {
    }

    public static ConnectionStatus getInstance() {
        return INSTANCE;
    }

    public synchronized void markConnected(String key) {
        downMap.remove(key);
    }

    public synchronized void markDisconnected(String key) {
        if (key != null && !downMap.containsKey(key)) {
            downMap.put(key, key);
        }
    }

    public synchronized boolean isDisconnected(String key) {
        String value = downMap.get(key);
        return value != null && !value.isEmpty();
    }

    public synchronized boolean isAllConnected() {
        return downMap.isEmpty();
    }

    /**
     * A copy of the down connections: key to a non-empty value.
     */
    public synchronized Map<String, String> getStatusMap() {
        return new LinkedHashMap<>(downMap);
    }
}
