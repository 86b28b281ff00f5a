package com.garrorix.smstar.Bean;

import java.util.List;

/**
 * EventBus event carrying the positions (one AgreementInfoBean per contract and side).
 */
public class EventBus {

    private final List<AgreementInfoBean> message;

    public EventBus(List<AgreementInfoBean> message) {
        this.message = message;
    }

    public List<AgreementInfoBean> getMessage() {
        return message;
    }
}
