/*
 * Wraps one int status code, set once in the constructor and only read after.
 */
package com.xiaomi.jr.account;

public class StatusCode {
    private int code;

    public StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
