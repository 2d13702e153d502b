/*
 * Exposes one public static String constant, key, readable without any instance.
 */
package com.example.zxjt108.secret;

public class KeyOfSecret {
    public static final String key = "YOUR_SM4_KEY_16B";
}
