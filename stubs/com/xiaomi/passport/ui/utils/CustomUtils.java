package com.xiaomi.passport.ui.utils;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class CustomUtils {
    /** Whether the passport pages show as a dialog. */
    public static boolean IS_DIALOG_STYLE = false;
}
