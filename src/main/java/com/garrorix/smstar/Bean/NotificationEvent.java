/*
 * Holds one event as a loose bag of values. A sender sets typeName plus whichever of flagInt,
 * flagBoolean and object the event needs, and a receiver branches on typeName to know which of
 * them to read. Fields the sender leaves unset stay 0, false or null.
 */
package com.garrorix.smstar.Bean;

/**
 * EventBus event: typeName says what changed, the flags and object carry the value.
 */
public class NotificationEvent {

    private String typeName;
    private int flagInt;
    private boolean flagBoolean;
    /**
     * Untyped, so a receiver must cast to whatever type the sender stored for that typeName; a
     * wrong cast fails with ClassCastException at run time.
     */
    private Object object;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getFlagInt() {
        return flagInt;
    }

    public void setFlagInt(int flagInt) {
        this.flagInt = flagInt;
    }

    public boolean isFlagBoolean() {
        return flagBoolean;
    }

    public void setFlagBoolean(boolean flagBoolean) {
        this.flagBoolean = flagBoolean;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
