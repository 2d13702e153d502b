package com.xiaomi.accountsdk.utils;

import android.app.Activity;
import android.content.Intent;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class ParcelableAttackGuardian {
    /** False when the intent's extras can't be unparcelled (a malformed or hostile intent). */
    public boolean safeCheck(Activity activity) {
        Intent intent = activity.getIntent();
        try {
            if (intent != null && intent.getExtras() != null) {
                intent.getExtras().size();
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
