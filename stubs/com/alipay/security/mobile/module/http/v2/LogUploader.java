package com.alipay.security.mobile.module.http.v2;

/**
 * Stand-in for the Alipay security module's log uploader (not in the served
 * com.alipay.sdk:alipaysdk-android aar; its server can't be had): upload returns true when the
 * request was delivered.
 */
public interface LogUploader {
    boolean upload(String request);
}
