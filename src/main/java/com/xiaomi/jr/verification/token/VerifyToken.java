/*
 * Holds a single public token string and has no behavior.
 */
package com.xiaomi.jr.verification.token;

public class VerifyToken {
    public String token;
}
