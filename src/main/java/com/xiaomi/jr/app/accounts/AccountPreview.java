/*
 * Stores under the "account_preview" key of the "user_profile" prefs whether the account SDK used
 * its preview environment, and at startup compares that value with XMPassport.USE_PREVIEW. A
 * mismatch shows a long toast and exits the app 2000 ms later; a match or a missing flag changes
 * nothing. setPreviewFlag stores the current value, and removePreviewFlag deletes it.
 */
package com.xiaomi.jr.app.accounts;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.scaffold.app.MiFiAppController;

public class AccountPreview {
    private static final String PREVIEW_PREF_KEY = "account_preview";

    public static void checkEnvironmentConsistency(Context context) {
        // With no stored flag there is nothing to compare, for example after removePreviewFlag.
        if (!hasPreviewFlag(context)) {
            return;
        }
        boolean flag = readPreviewFlag(context);
        MifiLog.i("Account Preview is " + flag);
        if (flag == XMPassport.USE_PREVIEW) {
            // environment is consistent
            return;
        }

        MifiLog.w("Inconsistent account environment, clear and restart app.");

        Utils.showToast(context, R.string.inconsistent_account_environment, Toast.LENGTH_LONG);

        // wait for the toast, then exit the app
        ThreadUtils.postDelayed(MiFiAppController.get()::exit, 2 * 1000L);
    }

    public static void removePreviewFlag(Context context) {
        SharedPrefsUtils.remove(context, "user_profile", PREVIEW_PREF_KEY);
    }

    private static boolean readPreviewFlag(Context context) {
        return SharedPrefsUtils.getBoolean(context, "user_profile", PREVIEW_PREF_KEY);
    }

    private static boolean hasPreviewFlag(Context context) {
        return SharedPrefsUtils.contains(context, "user_profile", PREVIEW_PREF_KEY);
    }

    public static void setPreviewFlag(Context context) {
        SharedPrefsUtils.putBoolean(context, "user_profile", PREVIEW_PREF_KEY, XMPassport.USE_PREVIEW);
    }
}
