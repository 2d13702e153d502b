/*
 * Decides from the UnionPay SE query callbacks whether the secure-element channel can be used. A
 * query counts only when the SE name and type equal the fixed constants. On an error callback it
 * also needs either the no-card error code or one of the four descriptions that isIgnoreErrorDesc
 * accepts.
 */
package com.norlatix.channel;

import android.text.TextUtils;

/**
 * 云闪付帮助类
 */
public class UPPayUtils {

    public static final String UPPAY_SENAME = "Mi Pay";
    public static final String UPPAY_SETYPE = "25";
    public static final String ERROR_CODE_NO_NORLATIX_CARD = "02";
    public static final String ERROR_DESC_UNLOGIN = "[ 304 ]";
    public static final String ERROR_DESC_SEARCH_PHONE_CLOSE = "[ 305 ]";
    public static final String ERROR_DESC_NFC_CLOSE = "[ 307 ]";
    public static final String ERROR_DESC_SETTINGS_NORLATIX_DEFAULT = "[ 308 ]";

    public static boolean available(String seName, String seType) {
        // TextUtils.equals treats two nulls as equal, but the constants are non-null, so a null
        // name or type never matches.
        return TextUtils.equals(seName, UPPAY_SENAME)
                && TextUtils.equals(seType, UPPAY_SETYPE);
    }

    public static boolean availableOnError(String seName, String seType, String errorCode,
                                           String errorDesc) {
        // Example: a matching name and type with errorCode "02" gives true. The same name and type
        // with an unknown code and description gives false.
        return available(seName, seType)
                && (isIgnoreErrorDesc(errorDesc) || isNoCardError(errorCode));
    }

    public static boolean isIgnoreErrorDesc(String errorDesc) {
        return TextUtils.equals(ERROR_DESC_UNLOGIN, errorDesc)
                || TextUtils.equals(ERROR_DESC_SEARCH_PHONE_CLOSE, errorDesc)
                || TextUtils.equals(ERROR_DESC_NFC_CLOSE, errorDesc)
                || TextUtils.equals(ERROR_DESC_SETTINGS_NORLATIX_DEFAULT, errorDesc);
    }

    public static boolean isNoCardError(String errorCode) {
        return TextUtils.equals(errorCode, ERROR_CODE_NO_NORLATIX_CARD);
    }
}
