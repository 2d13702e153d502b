/*
 * Reads SIM details through MIUI telephony classes found by reflection, and reads the activated
 * phone number through the account SDK's activation manager. The MIUI lookups run only when
 * DeviceUtils2 reports a MIUI device. Errors caught here are logged and turned into a default: one
 * phone, an empty name or a null number.
 */
package com.xiaomi.jr.feature.account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class TelephonyUtils {
    private static final String TAG = "TelephonyUtils";
    /**
     * Caps the wait for the activation future at half a second before the lookup is given up.
     */
    private static final int RESULT_TIMEOUT_MS = 500;

    private TelephonyUtils() {}

    // Calls a no-arg getter on the default miui.telephony.TelephonyManager instance via reflection.
    private static Object invokeTelephonyGetter(String methodName) {
        // Returning null lets callers fall back to their defaults without loading MIUI-only
        // classes.
        if (!DeviceUtils2.isMiui()) {
            return null;
        }
        Object result = null;
        try {
            Class<?> clz = Class.forName("miui.telephony.TelephonyManager");
            Method getDefault = ReflectUtils.getMethod(clz, "getDefault", new Class<?>[0]);
            Method getter = ReflectUtils.getMethod(clz, methodName, new Class<?>[0]);
            if (clz != null && getDefault != null && getter != null) {
                // The object from getDefault is the receiver for the named getter. If either
                // method is missing, result stays null.
                result = ReflectUtils.invoke(getter, ReflectUtils.invoke(getDefault, null));
            }
        } catch (Exception e) {
            Log.e(TAG, "error happen while getting miui sim information", e);
        }
        return result;
    }

    public static int getPhoneCount() {
        Object result = invokeTelephonyGetter("getPhoneCount");
        // A null result means the device is not MIUI, a method is missing or an error was caught,
        // so one slot is assumed.
        return result == null ? 1 : (Integer) result;
    }

    public static String getSimDisplayName(int slotId) {
        if (!DeviceUtils2.isMiui()) {
            return "";
        }
        String result = "";
        try {
            Class<?> clazz = Class.forName("miui.telephony.SubscriptionManager");
            Method getDefault = ReflectUtils.getMethod(clazz, "getDefault", new Class<?>[0]);
            Method getSubscriptionInfoForSlot = ReflectUtils.getMethod(clazz, "getSubscriptionInfoForSlot", new Class[]{int.class});
            if (clazz != null && getDefault != null && getSubscriptionInfoForSlot != null) {
                Object subscriptionManager = ReflectUtils.invoke(getDefault, null);
                // Called directly rather than through ReflectUtils, so its checked reflection
                // exceptions reach the catch blocks below.
                Object subscriptionInfo = getSubscriptionInfoForSlot.invoke(subscriptionManager, Integer.valueOf(slotId));
                Class subscriptionInfoCls = Class.forName("miui.telephony.SubscriptionInfo");
                Method getDisplayName = ReflectUtils.getMethod(subscriptionInfoCls, "getDisplayName", new Class<?>[0]);
                if (!(subscriptionInfo == null || subscriptionInfoCls == null || getDisplayName == null)) {
                    // Only a slot with subscription info yields a name. An empty slot falls
                    // through to the empty string.
                    return ReflectUtils.invoke(getDisplayName, subscriptionInfo).toString();
                }
            }
            return "";
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        }
        // Reached only after a caught exception, while result still holds its initial empty
        // string.
        return result;
    }

    public static String getActivatedPhoneNumber(Context context, int slotId) {
        String result = null;
        ActivateManager.ActivateManagerFuture<Bundle> future = null;
        try {
            future = ActivateManager.get(context).getActivateInfo(slotId);
            // A timeout or any other failure is logged and leaves result null.
            result = future.getResult(RESULT_TIMEOUT_MS, TimeUnit.MILLISECONDS).getString("activate_phone");
        } catch (Exception e) {
            MifiLog.e("data", "get line number failed", e);
        } finally {
            if (future != null) {
                // Cancelling in finally stops a pending request from running on after a timeout or
                // a read.
                future.cancel(true);
            }
        }
        return result;
    }
}
