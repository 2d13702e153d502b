/*
 * Limits how often a feature re-asks for permissions by keeping two entries in the "permission"
 * shared preferences for each feature and permission pair: a config string of interval and
 * remaining chances, and a last-stamped time. ensureConfig seeds a config once.
 * getExpiredPermissions returns the configured permissions that still have chances and whose
 * interval has passed since the last stamp. consumeChances spends one chance and stamps the
 * current time for every configured permission that has any left. Both key kinds take the form
 * prefix + feature + "-" + permission, which is how listConfiguredPermissions recovers permission
 * names.
 */
package com.xiaomi.jr.permission;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PermissionFrequencyController {
    /**
     * Config values are stored as "interval,chances"; saveConfig writes that form and readConfig
     * parses it back.
     */
    private static final String configKeyPrefix = "permission_config_";
    /**
     * Static description of the MifiLog.d call made in getExpiredPermissions; it is set once by
     * the static initializer.
     */
    private static JoinPoint.StaticPart logJoinPoint;
    /**
     * Time entries hold the System.currentTimeMillis() value from the last consumeChances call
     * that spent a chance.
     */
    private static final String timeKeyPrefix = "permission_time_";

    /**
     * DebugLogClosure.run calls this target, which passes the message and options on to MifiLog.d.
     */
    static final void logDebugCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static {
        initLogPoint();
    }

    private static void initLogPoint()  {
        Factory joinPointFactory = new Factory("PermissionFrequencyController.java", PermissionFrequencyController.class);
        logJoinPoint = joinPointFactory.makeSJP("method-call", joinPointFactory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 64);
    }

    /**
     * Writes only when no config exists, so later calls never reset the stored chances; the count
     * is stored as chances + 1.
     */
    public static void ensureConfig(Context context, String feature, String permission, long interval, int chances) {
        if (!SharedPrefsUtils.containsKey(context, "permission", configKeyPrefix + feature + "-" + permission)) {
            // Example: chances 2 stores 3, so three consumeChances calls spend chances before the
            // count reaches 0 and the permission stops being reported as expired.
            saveConfig(context, feature, permission, interval, chances + 1);
        }
    }

    public static void consumeChances(Context context, String feature) {
        for (String permission : listConfiguredPermissions(context, feature)) {
            Object[] readConfig = readConfig(context, feature, permission);
            if (readConfig != null) {
                int intValue = ((Integer) readConfig[1]).intValue();
                // Only counts above zero are decremented and stamped, so the stored count stops at
                // 0 and never goes negative.
                if (intValue > 0) {
                    saveConfig(context, feature, permission, ((Long) readConfig[0]).longValue(), intValue - 1);
                    recordTime(context, feature, permission);
                }
            }
        }
    }

    private static List<String> listConfiguredPermissions(Context context, String feature) {
        ArrayList arrayList = new ArrayList();
        StringBuilder sb = new StringBuilder();
        sb.append(configKeyPrefix);
        sb.append(feature);
        sb.append("-");
        String keyPrefix = sb.toString();
        // Cutting off this prefix leaves only the permission name; for example, feature "pay" and
        // key "permission_config_pay-android.permission.CAMERA" yield "android.permission.CAMERA".
        int length = keyPrefix.length();
        for (String key : SharedPrefsUtils.getKeysWithPrefix(context, "permission", keyPrefix)) {
            arrayList.add(key.substring(length));
        }
        // The order of the returned list comes from PermissionUtils.sortPermissions, not from the
        // preferences.
        PermissionUtils.sortPermissions((List<String>) arrayList);
        return arrayList;
    }

    public static String[] getExpiredPermissions(Context context, String feature)  {
        try {
            ArrayList arrayList = new ArrayList();
            for (String permission : listConfiguredPermissions(context, feature)) {
                Object[] readConfig = readConfig(context, feature, permission);
                if (readConfig != null && ((Integer) readConfig[1]).intValue() > 0) {
                    long longValue = (Long) readConfig[0];
                    long readTime = readTime(context, feature, permission);
                    // A permission is expired when now > lastTime + interval; with interval 60000
                    // and lastTime 1000 this becomes true at 61001. A permission that was never
                    // stamped reads Long.MIN_VALUE and so counts as expired at once.
                    if (System.currentTimeMillis() > readTime + longValue) {
                        arrayList.add(permission);
                    }
                }
            }
            // The result is logged through MifiLogAspect's around advice: the message and a fresh
            // join point go into a DebugLogClosure, whose run ends in MifiLog.d.
            String message = "feature: " + feature + ", should present: " + arrayList;
            String[] options = new String[0];
            MifiLogAspect aspectOf = MifiLogAspect.aspectOf();
            JoinPoint joinPoint = Factory.makeJP(logJoinPoint, null, null, message, options);
            Object[] objArr = {message, options, joinPoint};
            aspectOf.aroundCallAutoTaggedMifiLog(new DebugLogClosure(objArr).linkClosureAndJoinPoint(0));
            return (String[]) arrayList.toArray(new String[arrayList.size()]);
        } catch (Throwable th) {
            // Rethrows whatever the body throws, checked or not, without a throws clause on this
            // method.
            throw sneakyThrow(th);
        }
    }

    private static void recordTime(Context context, String feature, String permission) {
        SharedPrefsUtils.putLong(context, "permission", timeKeyPrefix + feature + "-" + permission, System.currentTimeMillis());
    }

    private static Object[] readConfig(Context context, String feature, String permission) {
        String string = SharedPrefsUtils.getString3(context, "permission", configKeyPrefix + feature + "-" + permission);
        // An absent or empty value means there is no config; returning null makes both callers
        // skip that permission.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String[] split = string.split(",");
        // Index 0 is the interval as a Long and index 1 the remaining chances as an Integer; a
        // value with no comma or with non-numeric parts throws here.
        return new Object[]{Long.valueOf(Long.parseLong(split[0])), Integer.valueOf(Integer.parseInt(split[1]))};
    }

    private static long readTime(Context context, String feature, String permission) {
        return SharedPrefsUtils.getLong3(context, "permission", timeKeyPrefix + feature + "-" + permission, Long.MIN_VALUE);
    }

    private static void saveConfig(Context context, String feature, String permission, long interval, int chances) {
        SharedPrefsUtils.putString(context, "permission", configKeyPrefix + feature + "-" + permission, interval + "," + chances);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
