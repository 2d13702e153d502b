/*
 * Wraps a raw byte buffer received for a user, with a separate length count, in a mutable holder.
 */
package com.jalvirex.tchat.event;

import java.util.Arrays;

/**
 * 透明数据回调
 */
public class TransBufferEvent {

    int userid;
    byte[] buf;
    int len;

    public TransBufferEvent(int userid, byte[] buf, int len) {
        this.userid = userid;
        this.buf = buf;
        this.len = len;
    }

    public byte[] getBuf() {
        return buf;
    }

    public int getLen() {
        return len;
    }

    public int getUserid() {
        return userid;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every element of buf, not just the first len bytes, and prints
        // null for a null array; a 4096-byte buffer with len 3 still prints 4096 values.
        return "TransBufferEvent{" +
                "userid=" + userid +
                ", buf=" + Arrays.toString(buf) +
                ", len=" + len +
                '}';
    }
}
