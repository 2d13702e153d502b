package com.xiaomi.account.privacy_data.master;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.xiaomi.account.privacy_data.lib.ReflectionCalls;

/* Stand-in for the Xiaomi account SDK's privacy-data helper of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PrivacyDataMaster {
    public static String get(Context context, PrivacyDataType type, String... args) {
        return forceGet(context, type, args);
    }

    /** Reads the value from the telephony service (for the subscription id in args, if any). */
    @SuppressLint("MissingPermission")
    public static String forceGet(Context context, PrivacyDataType type, String... args) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            if (args.length > 0 && android.os.Build.VERSION.SDK_INT >= 24) {
                tm = tm.createForSubscriptionId(Integer.parseInt(args[0]));
            }
            switch (type) {
                case DEVICE_ID:
                    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                case ICCID:
                    return tm.getSimSerialNumber();
                case IMSI:
                    return tm.getSubscriberId();
                case LINE_1_NUMBER:
                    return tm.getLine1Number();
                case MCCMNC:
                    return tm.getSimOperator();
                case NETWORK_MCCMNC:
                    return tm.getNetworkOperator();
                case MOBILE_DATA_ENABLE:
                    return String.valueOf(ReflectionCalls.callMethod(tm, "isDataEnabled"));
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
