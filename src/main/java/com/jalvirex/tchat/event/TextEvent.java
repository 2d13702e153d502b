/*
 * Carries one text message between two user ids with a secret flag. It is a mutable holder whose
 * accessor names keep the underscore field names, such as getFrom_userid.
 */
package com.jalvirex.tchat.event;

/**
 * 文字消息事件回调
 */
public class TextEvent {

    // 发送人Id
    int from_userid;
    // 目标人id
    int to_userid;
    boolean secret;
    String message;

    /**
     * All four values are stored as given; message is not checked for null.
     */
    public TextEvent(int from_userid, int to_userid, boolean secret, String message) {
        this.from_userid = from_userid;
        this.to_userid = to_userid;
        this.secret = secret;
        this.message = message;
    }

    public int getFrom_userid() {
        return from_userid;
    }

    public String getMessage() {
        return message;
    }

    public int getTo_userid() {
        return to_userid;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setFrom_userid(int from_userid) {
        this.from_userid = from_userid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public void setTo_userid(int to_userid) {
        this.to_userid = to_userid;
    }
}
