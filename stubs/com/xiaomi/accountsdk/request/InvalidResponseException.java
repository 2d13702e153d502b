package com.xiaomi.accountsdk.request;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}
