/*
 * Holds a single integer constant, SUCCESS, equal to 1.
 */
package com.xiaomi.jr.verification.result;

public class ResultCode {
    public static final int SUCCESS = 1;
}
