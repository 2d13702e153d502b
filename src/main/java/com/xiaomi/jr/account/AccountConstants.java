/*
 * Shared compile-time constants for the account package: string keys and two integer login-type
 * codes. It has no behaviour of its own.
 */
package com.xiaomi.jr.account;

public class AccountConstants {

    public static final String KEY_PH = "_ph";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_C_USER_ID = "cUserId";

    public static final String KEY_SERVICE_TOKEN = "serviceToken";
    public static final String KEY_PREFIXED_SERVICE_TOKEN = "_serviceToken";

    public static final String KEY_SLH = "_slh";

    /**
     * The two login types are paired with the two action strings below. Account login uses code 1
     * with "account_login", and service login uses code 2 with "service_login".
     */
    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_SERVICE = 2;

    public static final String ACCOUNT_LOGIN_ACTION = "account_login";
    public static final String SERVICE_LOGIN_ACTION = "service_login";

}
