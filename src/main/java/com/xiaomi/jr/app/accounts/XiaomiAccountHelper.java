/*
 * Thin helpers around XiaomiAccountManager. They get the instance, set it up while turning SDK
 * exceptions into a null result, and use reflection to tell whether the manager holds an adapter
 * other than OwnAppXiaomiAccountManager.
 */
package com.xiaomi.jr.app.accounts;

import android.content.Context;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ReflectUtils;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import java.lang.reflect.Field;

class XiaomiAccountHelper {
    private static final String OWN_APP_CLASS_NAME =
            "com.xiaomi.passport.accountmanager.OwnAppXiaomiAccountManager";

    public static XiaomiAccountManager getManager(Context context) {
        return XiaomiAccountManager.get(context);
    }

    /**
     * Reads the private mXiaomiAccountAdapter field and returns true when the adapter's class name
     * differs from OWN_APP_CLASS_NAME. A missing field or any exception, including one from a null
     * adapter, gives false.
     */
    public static boolean isUsingCustomAdapter(Context context) {
        boolean usingCustomLoginAdapter = false;
        try {
            Field field = ReflectUtils.findField(XiaomiAccountManager.class, "mXiaomiAccountAdapter");
            if (field != null) {
                field.setAccessible(true);
                Object adapter = field.get(getManager(context));
                usingCustomLoginAdapter = !OWN_APP_CLASS_NAME.equals(adapter.getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usingCustomLoginAdapter;
    }

    public static XiaomiAccountManager setupManager(Context context, boolean setup) {
        XiaomiAccountManager accountManager;
        try {
            // Any exception from setup is logged and becomes a null return, so callers must handle
            // null.
            accountManager = XiaomiAccountManager.setup(context, setup);
        } catch (Exception xse) {
            MifiLog.w("XiaomiAccountSdk throws exception - " + xse);
            accountManager = null;
        }

        return accountManager;
    }
}
