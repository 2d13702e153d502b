/*
 * Holds one text message as sender id, receiver id, a private flag and the content. It can be
 * filled through the four-argument constructor or through the setters.
 */
package com.jalvirex.fxc.tchatliveness.data;

/**
 * 文本消息
 */
public class ChatBean {
    private int fromUserid = 0; //发送用户
    private int toUserid = 0; //接受用户
    private boolean bSecret = false; //是否为私密消息
    private String content = "";  //消息内容

    /**
     * Leaves the field defaults 0, 0, false and an empty string, so getContent returns "" until
     * setContent is called.
     */
    public ChatBean() {

    }

    public String getContent() {
        return content;
    }

    public int getFromUserid() {
        return fromUserid;
    }

    public int getToUserid() {
        return toUserid;
    }

    public boolean isbSecret() {
        return bSecret;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUserid(int fromUserid) {
        this.fromUserid = fromUserid;
    }

    public void setToUserid(int toUserid) {
        this.toUserid = toUserid;
    }

    public void setbSecret(boolean bSecret) {
        this.bSecret = bSecret;
    }

    public ChatBean(final int fromUserid, final int toUserid, final boolean bSecret, final String content) {
        this.fromUserid = fromUserid;
        this.toUserid = toUserid;
        this.bSecret = bSecret;
        this.content = content;
    }
}
