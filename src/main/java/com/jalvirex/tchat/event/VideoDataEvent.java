/*
 * Holds one video frame attributed to a user: the frame bytes, their byte count and the frame
 * width and height. Fields are set in the constructor and can be replaced through setters.
 */
package com.jalvirex.tchat.event;

/**
 * 视频数据上抛事件
 */

public class VideoDataEvent {

    // 用户ID
    int userid;
    // 数据
    byte buf[];
    // 数据的字节数
    int len;
    // 视频宽度
    int width;
    // 视频高度
    int height;

    /**
     * Keeps the caller's array reference; len, width and height are not checked against each other
     * or against buf.length.
     */
    public VideoDataEvent(int userid, byte[] buf, int len, int width, int height) {
        this.userid = userid;
        this.buf = buf;
        this.len = len;
        this.width = width;
        this.height = height;
    }

    public byte[] getBuf() {
        return buf;
    }

    public int getHeight() {
        return height;
    }

    public int getLen() {
        return len;
    }

    public int getUserid() {
        return userid;
    }

    public int getWidth() {
        return width;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Logs dimensions and length only; the frame bytes are left out.
        return "VideoDataEvent{" +
                "userid=" + userid +
                ", width=" + width +
                ", height=" + height +
                ", len=" + len +
                '}';
    }
}
