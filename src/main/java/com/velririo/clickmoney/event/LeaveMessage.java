/*
 * Value object for an event, built only through newInstance, holding a flag for whether to reload
 * now and an fNo string, both read back through getters.
 */
package com.velririo.clickmoney.event;

public class LeaveMessage {
    private boolean reloadNow = false;
    private String fNo;

    private LeaveMessage(boolean reload, String fNo) {
        this.reloadNow = reload;
        this.fNo = fNo;
    }

    public static LeaveMessage newInstance(boolean reload, String fNo) {
        return new LeaveMessage(reload, fNo);
    }

    public boolean shouldReloadNow() {
        return this.reloadNow;
    }

    public String getFNo() {
        return this.fNo;
    }
}
