/*
 * Holds millisecond timeouts for AvoidANR, each a whole number of seconds plus 500 ms;
 * DEFAULT_WAIT, the annotation's default, is 4500 ms, the same as STANDARD_WAIT.
 */
package com.xiaomi.jr.common.opt;

/**
 * Timeout values in milliseconds.
 */
public class AnrTimeouts {

    private static final int MIN_WAIT = 500;

    public static final int DEFAULT_WAIT = 4 * 1000 + 500;

    public static final int SHORT_WAIT = 9 * 1000 + 500;

    public static final int LONG_WAIT = 59 * 1000 + 500;

    public static final int STANDARD_WAIT = 4 * 1000 + 500;

    public static final int EXTENDED_WAIT = 19 * 1000 + 500;

    public static final int MAX_WAIT = 194 * 1000 + 500;
}
