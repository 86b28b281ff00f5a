package com.garrorix.smstar.Bean;

/**
 * EventBus event: the connection state of the contract screen changed.
 */
public class NetStatusChangeEvent {

    public static final int FAILED = -1;
    public static final int CONNECTED = 1;

    private final int status;

    public NetStatusChangeEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
