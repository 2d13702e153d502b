/*
 * Holds public, mutable SM4 settings: mode starts at 1, padding starts on, and sk is a 32-element
 * long array.
 */
package com.jalvirex.base.security.sm4;

/**
 * SM4 国密加解密上下文
 */
public class SM4_Context {
    public int mode = 1;
    public boolean isPadding = true;
    public long[] sk = new long[32];

    public SM4_Context() {}
}
