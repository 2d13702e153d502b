/*
 * Throws an IllegalArgumentException whose message is msg formatted with params.
 */
package com.jalvirex.fxc.open.base.okhttp.utils;

public class Exceptions extends Throwable {
    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
