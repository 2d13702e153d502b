/*
 * Reads SIM information (operator code, slot count, per-slot display name and phone numbers) by
 * reflection on telephony classes that may be absent, falling back to neutral defaults when they
 * are. Most public methods first check MiuiUtils.isMiui() and otherwise return an empty string, 1
 * or null at once. getPhoneNumbers walks slots 0 to getPhoneCount() - 1, asks getLineNumber for
 * each slot's number, falls back to getNumberFromSubscription, and passes any number it finds
 * through normalizeNumber. getCarrierType maps an operator string such as getSimOperator's result
 * onto a CarrierType.
 */
package com.norlatix.common.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.account.AccountProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import com.xiaomi.jr.common.utils.ReflectUtils;

/**
 * TelephonyUtils with sim card information
 */
public class TelephonyUtils {
    private static final String LOG_TAG = "TelephonyUtils";

    /**
     * Values returned by getCarrierType; NONE covers every operator string not listed there,
     * including null.
     */
    public enum CarrierType {
        NONE, CMCC, UNICOM, TELECOM
    }

    private TelephonyUtils() {
    }

    /**
     * Calls the static getDefault of miui.telephony.TelephonyManager and then the no-argument
     * method methodName on the instance it returns. Returns null when the class or either method
     * was not found or when invoking throws; callers read null as unavailable and pick a default.
     */
    private static Object callTelephonyMethod(String methodName) {
        Class<?> telephonyClass = ReflectUtils.forName("miui.telephony.TelephonyManager");
        Method getDefaultMethod = ReflectUtils.getMethod(telephonyClass, "getDefault", new Class<?>[0]);
        Method methodToBeCalled = ReflectUtils.getMethod(telephonyClass, methodName, new Class<?>[0]);
        Object result = null;
        if (telephonyClass != null && getDefaultMethod != null && methodToBeCalled != null) {
            try {
                // getDefault is static, so it is invoked with a null receiver, and its result
                // becomes the target for methodName.
                Object telephonyManager = ReflectUtils.invoke(getDefaultMethod, null);
                result = ReflectUtils.invoke(methodToBeCalled, telephonyManager);
            } catch (Exception e) {
                Log.e(LOG_TAG, "error happen while getting miui sim information", e);
            }
        }

        return result;
    }

    /**
     * Returns the string from the reflected getSimOperator, or "" when MiuiUtils.isMiui() is false
     * or the call yields null.
     */
    public static String getSimOperator() {
        WalletLogger.debug(LOG_TAG, "get sim operator : " + MiuiUtils.isMiui());

        if (!MiuiUtils.isMiui()) {
            return "";
        }

        Object result = callTelephonyMethod("getSimOperator");
        if (result == null) {
            return "";
        } else {
            // The cast assumes the reflected method returns a String; any other type throws
            // ClassCastException to the caller, since nothing here catches it.
            return (String) result;
        }
    }

    /**
     * Looks up the number of the active subscription in slotId by reflection, through
     * SubscriptionManager.from(context), getActiveSubscriptionInfoForSimSlotIndex and
     * SubscriptionInfo.getNumber. Returns null when a required class or method is missing, when
     * the manager or the slot's info object is null, or when the number itself is null.
     */
    private static String getNumberFromSubscription(Context context, int slotId) {
        Class<?> subscriptionManagerClass = ReflectUtils.forName("android.telephony.SubscriptionManager");
        Method getDefaultMethod = ReflectUtils.getMethod(subscriptionManagerClass, "from", new Class<?>[]{Context.class});
        Method getSubscriptionInfoMethod = ReflectUtils.getMethod(subscriptionManagerClass,
                "getActiveSubscriptionInfoForSimSlotIndex", new Class<?>[]{int.class});
        Class<?> subScriptionInfoClass = ReflectUtils.forName("android.telephony.SubscriptionInfo");
        Method getNumberMethod = ReflectUtils.getMethod(subScriptionInfoClass, "getNumber", new Class<?>[0]);
        if (subscriptionManagerClass == null
                || getDefaultMethod == null
                || getSubscriptionInfoMethod == null
                || getNumberMethod == null) {
            return null;
        }

        String phoneNumber = null;
        Object subscriptionManager = ReflectUtils.invoke(getDefaultMethod, null, context);
        if (subscriptionManager != null) {
            // slotId is autoboxed for the reflective call; a slot with no active subscription
            // gives null info and so a null number.
            Object subscriptionInfo = ReflectUtils.invoke(getSubscriptionInfoMethod, subscriptionManager, slotId);
            if (subscriptionInfo != null) {
                phoneNumber = (String) ReflectUtils.invoke(getNumberMethod, subscriptionInfo);
            }
        }

        return phoneNumber;
    }

    /**
     * Returns the slot count from the reflected getPhoneCount, defaulting to 1 when
     * MiuiUtils.isMiui() is false or the call yields null, so getPhoneNumbers always checks at
     * least slot 0.
     */
    public static int getPhoneCount() {
        WalletLogger.debug(LOG_TAG, "get phone count : " + MiuiUtils.isMiui());

        if (!MiuiUtils.isMiui()) {
            return 1;
        }

        Object result = callTelephonyMethod("getPhoneCount");

        if (result == null) {
            return 1;
        } else {
            // Unboxing assumes the reflected result is an Integer.
            return (Integer) result;
        }
    }

    /*
     * when SIM card doesn't exist, return empty
     */
    public static String getDisplayName(int slotId) {
        // Gets the slot's info object from the static getDefault of
        // miui.telephony.SubscriptionManager and returns its getDisplayName as a string, or ""
        // whenever a class, a method, the info object or a call is missing or fails.
        WalletLogger.debug(LOG_TAG, "get display name : " + MiuiUtils.isMiui());

        if (!MiuiUtils.isMiui()) {
            return "";
        }

        Class<?> subscriptionManagerClass = ReflectUtils.forName("miui.telephony.SubscriptionManager");
        Method getDefaultMethod = ReflectUtils.getMethod(subscriptionManagerClass, "getDefault", new Class<?>[0]);
        Method getSubscriptionInfoForSlotMethod = ReflectUtils.getMethod(subscriptionManagerClass,
                "getSubscriptionInfoForSlot", new Class<?>[]{int.class});

        if (subscriptionManagerClass == null
                || getDefaultMethod == null
                || getSubscriptionInfoForSlotMethod == null) {
            return "";
        }

        Object subscriptionInfo = null;
        try {
            Object subscriptionManager = ReflectUtils.invoke(getDefaultMethod, null);
            // This call uses Method.invoke directly, so its checked exceptions are caught here and
            // leave subscriptionInfo null, which leads to the "" return below.
            subscriptionInfo = getSubscriptionInfoForSlotMethod.invoke(subscriptionManager, slotId);
        } catch (Exception e) {
            Log.d(LOG_TAG, "invoke getSubscriptionInfoForSlot failed", e);
        }

        Class<?> subscriptionInfoClass = ReflectUtils.forName("miui.telephony.SubscriptionInfo");
        Method getDisplayNameMethod = ReflectUtils.getMethod(subscriptionInfoClass, "getDisplayName", new Class<?>[0]);

        if (subscriptionInfo == null || subscriptionInfoClass == null || getDisplayNameMethod == null) {
            return "";
        }

        String displayName = "";
        try {
            Object displayNameObj = ReflectUtils.invoke(getDisplayNameMethod, subscriptionInfo);
            // A null display name makes toString throw, and the catch below turns that into the ""
            // default.
            displayName = displayNameObj.toString();
        } catch (Exception e) {
            Log.d(LOG_TAG, "invoke getDisplayName failed", e);
        }

        return displayName;
    }

    /**
     * The "code".equals(operator) form lets a null or unknown operator fall through to NONE
     * without throwing; e.g. "46001" gives UNICOM and "46099" gives NONE.
     */
    public static CarrierType getCarrierType(String operator) {
        // MCC + MNC codes of the Chinese carriers
        if ("46000".equals(operator)
                || "46002".equals(operator)
                || "46007".equals(operator)
                || "46020".equals(operator)) {
            return CarrierType.CMCC;
        } else if ("46001".equals(operator) || "46006".equals(operator)) {
            return CarrierType.UNICOM;
        } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return CarrierType.TELECOM;
        }

        return CarrierType.NONE;
    }

    /**
     * Delegates to the AccountProvider held by AccountHolder, passing the slot to resolveString.
     * Returns null when MiuiUtils.isMiui() is false or no provider is set, and getPhoneNumbers
     * then tries getNumberFromSubscription instead.
     */
    public static String getLineNumber(Context context, int slot) {
        WalletLogger.debug(LOG_TAG, "get linenumber from account : " + MiuiUtils.isMiui());

        if (!MiuiUtils.isMiui()) {
            return null;
        }

        AccountProvider accountProvider = AccountHolder.getProvider();
        if (accountProvider == null) {
            return null;
        }
        return accountProvider.resolveString(context, slot);
    }

    /*
     * return all sim card's number
     * Integer is sim card's slot id - 0, 1, ...
     */
    public static List<Pair<Integer, String>> getPhoneNumbers(Context context) {
        List<Pair<Integer, String>> phoneNumbers = new ArrayList<Pair<Integer, String>>();

        // getPhoneCount() is evaluated again on each pass, repeating its reflective lookup and
        // debug log every iteration.
        for (int i = 0; i < getPhoneCount(); i++) {
            String dataNumber = getLineNumber(context, i);
            if (TextUtils.isEmpty(dataNumber)) {
                dataNumber = getNumberFromSubscription(context, i);
            }

            // Slots with no number from either source are skipped, so the list can be shorter than
            // the slot count; e.g. two slots where only slot 1 has a number give one pair, (1,
            // number).
            if (!TextUtils.isEmpty(dataNumber)) {
                // Both flags are false, so special numbers and the current country code are
                // disallowed during normalization.
                dataNumber = normalizeNumber(dataNumber, false, false);
                phoneNumbers.add(new Pair<Integer, String>(i, dataNumber));
            }
        }

        return phoneNumbers;
    }

    /**
     * Invokes the static parse(CharSequence) of clazz with text and returns its result; reflection
     * failures propagate as the declared checked exceptions to the catch in normalizeNumber.
     */
    private static Object parseNumber(Class<?> clazz, CharSequence text) throws ClassNotFoundException,
            NoSuchMethodException, 
            InvocationTargetException, 
            IllegalAccessException {
        Method method = clazz.getMethod("parse", new Class[] {
                CharSequence.class
        });
        return method.invoke(null, new Object[] {
                text
        });
    }

    /**
     * Starts from the number with separators removed by PhoneNumberUtils.stripSeparators and, when
     * miui.telephony.PhoneNumberUtils$PhoneNumber loads and parses the input, replaces it with
     * getNormalizedNumber(allowSpecialNumber, keepCurrentCountryCode). If any reflective step
     * throws, the stripped form is returned; empty or null input gives "".
     */
    private static String normalizeNumber(CharSequence number, boolean allowSpecialNumber,
            boolean keepCurrentCountryCode) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        String normalized = PhoneNumberUtils.stripSeparators(number.toString());

        try {
            Class<?> clazz = Class.forName("miui.telephony.PhoneNumberUtils$PhoneNumber");

            if (clazz != null) {
                // parse receives the original number, not the stripped copy.
                Object phoneNumber = parseNumber(clazz, number);
                if (phoneNumber != null) {
                    Method getNormalizedNumber = clazz.getMethod("getNormalizedNumber", new Class[] {
                            boolean.class, boolean.class
                    });
                    Method recycle = clazz.getMethod("recycle");

                    normalized = (String) getNormalizedNumber.invoke(phoneNumber, new Object[] {
                            allowSpecialNumber, keepCurrentCountryCode
                    });
                    // recycle runs only after getNormalizedNumber returns, because an exception
                    // from that call jumps straight to the catch.
                    recycle.invoke(phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return normalized;
    }
}
