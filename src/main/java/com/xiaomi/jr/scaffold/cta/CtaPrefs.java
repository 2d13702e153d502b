/*
 * Keeps the consent-passed flag in memory, loading it from the "user_settings" preferences and
 * writing it back when it is set. The forced flag lives only in memory and starts false in each
 * process.
 */
package com.xiaomi.jr.scaffold.cta;

import android.content.Context;

import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;

public class CtaPrefs {

    public static final String PASS_CTA_KEY = "pass_cta_v2";
    private static boolean passed;
    private static boolean forced;

    public static void loadPassed(Context context) {
        if (context != null) {
            passed = SharedPrefsUtils.getBooleanOrFalse(context, "user_settings", PASS_CTA_KEY);
        }
    }

    public static void markPassed(final Context context) {
        passed = true;

        // The flag flips at once for callers, while the synchronous write and the HandlerRegistry
        // call with id 113 run later on a worker, the write first. A null context skips only the
        // write.
        ThreadUtils.execute(() -> {
            if (context != null) {
                SharedPrefsUtils.putBooleanSync(context, "user_settings", PASS_CTA_KEY, true);
            }
            HandlerRegistry.invoke(113, context);
        });
    }

    public static boolean getPassed() {
        return passed;
    }

    public static void setForced(boolean forced) {
        CtaPrefs.forced = forced;
    }

    public static boolean getForced() {
        return forced;
    }

}
