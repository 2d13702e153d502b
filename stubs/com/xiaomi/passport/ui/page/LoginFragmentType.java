package com.xiaomi.passport.ui.page;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public enum LoginFragmentType {
    INPUT_PHONE_NUMBER,
    PHONE_ACCOUNT
}
