/*
 * Immutable once built: the three final strings are set by the constructor and read back through
 * getters. The line is Serializable, so it can be stored or passed as a whole.
 */
package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * One line of the running log, with the app version that wrote it.
 */
public class RunningLogBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;
    private final String item_time;
    private final String versioninfo;

    /**
     * All three arguments are strings in the order message, time, version, so swapping them
     * compiles silently.
     */
    public RunningLogBean(String message, String item_time, String versioninfo) {
        this.message = message;
        this.item_time = item_time;
        this.versioninfo = versioninfo;
    }

    public String getMessage() {
        return message;
    }

    public String getItem_time() {
        return item_time;
    }

    public String getVersioninfo() {
        return versioninfo;
    }
}
