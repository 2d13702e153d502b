/*
 * Holds one chat message: a sender id, a receiver id, a secret flag and text content, with
 * getters, setters and a full constructor. Built with the no-argument constructor, both ids are 0,
 * the flag is false and content is empty rather than null.
 */
package com.jalvirex.fxc.tchatrecord.data;

public class ChatBean {

    private int fromUserid = 0;
    private int toUserid = 0;
    private boolean bSecret = false;
    private String content = "";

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

    /**
     * Assigns all four values as given, with no checks, so a null content passed here replaces the
     * empty default.
     */
    public ChatBean(int fromUserid,int toUserid,boolean bSecret,String content){
        this.fromUserid = fromUserid;
        this.toUserid = toUserid;
        this.bSecret = bSecret;
        this.content = content;
    }

}
