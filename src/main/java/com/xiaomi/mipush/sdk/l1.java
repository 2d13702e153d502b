/*
 * Checked exception with no fields of its own, made bare or with a message and cause.
 */
package com.xiaomi.mipush.sdk;

public class l1 extends Exception {
    public l1() {
    }

    public l1(String str, Throwable th) {
        super(str, th);
    }
}
