package com.xiaomi.accountsdk.account.exception;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
