/*
 * A serializable record for one trade-log line, holding user name, message, item time, time and
 * type as strings; the class pairs setters with getters for the first three fields.
 */
package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * One line of the trade log: who, what and when (item_time "yyyy-MM-dd HH:mm:ss").
 */
public class TraderLogBean implements Serializable {

    /**
     * A fixed 1L keeps streams written by earlier builds of this class readable as long as its
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userName;
    private String message;
    private String item_time;
    /**
     * Has a setter but no getter in this class.
     */
    private String time;
    /**
     * Like time, it can be set here but not read back through this class.
     */
    private String type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getItem_time() {
        return item_time;
    }

    public void setItem_time(String item_time) {
        this.item_time = item_time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
