package com.garrorix.smstar.Bean;

/**
 * EventBus event posted when a settings switch changes; typeName is the preference key.
 */
public class RadioButtonCheckEvent {

    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
