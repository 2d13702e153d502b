/*
 * Carries one call-related callback as five int codes plus a user string, with a getter and setter
 * per field. All fields are primitives or a String, so default Java serialization covers the whole
 * object.
 */
package com.jalvirex.tchat.event;

import java.io.Serializable;

/**
 * 请求者/反馈者/管理员端主要的事件回调
 */
public class CallEvent implements Serializable {

    int callType;
    int eventType;
    int userId;
    int errorCode;
    int param;
    String userStr;

    /**
     * Every code is stored unchecked; DefineUtil holds constants whose names match these fields
     * (TKCC_CT_* for call type, TKCC_VIEDOCALL_EVENT_* for event type, TKCC_ERR_* for error
     * codes), but nothing in this class ties a value to them.
     */
    public CallEvent(int callType, int eventType, int userId, int errorCode, int param, String userStr) {
        this.callType = callType;
        this.eventType = eventType;
        this.userId = userId;
        this.errorCode = errorCode;
        this.param = param;
        this.userStr = userStr;
    }

    public int getCallType() {
        return callType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getEventType() {
        return eventType;
    }

    public int getParam() {
        return param;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserStr() {
        return userStr;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserStr(String userStr) {
        this.userStr = userStr;
    }

    @Override
    public String toString() {
        // userStr is wrapped in single quotes, so a null value prints as 'null' and an empty one
        // as ''.
        return "CallEvent{" +
                "callType=" + callType +
                ", eventType=" + eventType +
                ", userId=" + userId +
                ", errorCode=" + errorCode +
                ", param=" + param +
                ", userStr='" + userStr + '\'' +
                '}';
    }
}
