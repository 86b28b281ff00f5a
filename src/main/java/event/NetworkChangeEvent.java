package event;

/**
 * EventBus event for connectivity. An empty channel describes the device network as a whole;
 * "trade", "market" or "history" describes one socket channel.
 */
public class NetworkChangeEvent {

    private final boolean networkConnected;
    private final String channel;
    private final boolean channelConnected;

    /**
     * Device network became available or lost.
     */
    public NetworkChangeEvent(boolean networkConnected) {
        this.networkConnected = networkConnected;
        this.channel = "";
        this.channelConnected = networkConnected;
    }

    /**
     * One socket channel connected or dropped. The device network is up, otherwise the socket
     * layer reports the plain network event instead.
     */
    public NetworkChangeEvent(String channel, boolean channelConnected) {
        this.networkConnected = true;
        this.channel = channel == null ? "" : channel;
        this.channelConnected = channelConnected;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isChannelConnected() {
        return channelConnected;
    }
}
