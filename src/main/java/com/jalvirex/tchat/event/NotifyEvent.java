/*
 * Holds one internal notification: a message code plus two untyped int parameters whose meaning
 * depends on the code. It has no logic beyond field access and a toString for logging.
 */
package com.jalvirex.tchat.event;

/**
 * 内部消息回调
 */

public class NotifyEvent {

    int notifyMsg;
    int wparam;
    int lparam;

    /**
     * No validation; wparam and lparam are stored exactly as passed.
     */
    public NotifyEvent(int notifyMsg, int wparam, int lparam) {
        this.notifyMsg = notifyMsg;
        this.wparam = wparam;
        this.lparam = lparam;
    }

    public int getLparam() {
        return lparam;
    }

    public int getNotifyMsg() {
        return notifyMsg;
    }

    public int getWparam() {
        return wparam;
    }
    public void setLparam(int lparam) {
        this.lparam = lparam;
    }

    public void setNotifyMsg(int notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public void setWparam(int wparam) {
        this.wparam = wparam;
    }

    @Override
    public String toString() {
        return "NotifyEvent{" +
                "notifyMsg=" + notifyMsg +
                ", wparam=" + wparam +
                ", lparam=" + lparam +
                '}';
    }
}
