/*
 * Turns one of the DOT_ event names into the JSON parameter string for an analytics call. Each
 * name maps to a protype and a detail value, and every result also carries optype EID. A name
 * outside the switch leaves protype and detail empty and logs the mismatch. EidDownFragment, for
 * one, passes DOT_12 to the presenter's sendAnalytics.
 */
package com.norlatix.eid.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and one static method, and its private constructor prevents instances.
 */
public class EidDotUtil {
    /**
     * 启动eID开通幕后页面启动页
     */
    public static final String DOT_1 = "DOT_1";
    /**
     * 点击开通按钮
     */
    public static final String DOT_2 = "DOT_2";
    /**
     * 点击返回按钮
     */
    public static final String DOT_3 = "DOT_3";
    /**
     * 实名认证页面
     */
    public static final String DOT_7 = "DOT_7";
    /**
     * 超出额度弹框
     */
    public static final String DOT_8 = "DOT_8";
    /**
     * 确认注销xf确认班框
     */
    public static final String DOT_9 = "DOT_9";
    /**
     * eID身份信息
     */
    public static final String DOT_10 = "DOT_10";
    /**
     * eID详情页
     */
    public static final String DOT_11 = "DOT_11";
    /**
     * 下载中页面启动页
     */
    public static final String DOT_12 = "DOT_12";
    /**
     * 已经开通XF页面
     */
    public static final String DOT_14 = "DOT_14";
    /**
     * 点击注销原先的XF
     */
    public static final String DOT_15 = "DOT_15";
    /**
     * 已开通XF原先的XF注销弹框确认
     */
    public static final String DOT_16 = "DOT_16";


    /**
     * Keys of the three fields found in every JSON object that getTypeParams builds.
     */
    private static final String KEY_OP_TYPE = "optype";
    private static final String KEY_PRO_TYPE = "protype";
    private static final String KEY_OP_DETAIL = "detail";


    // ------------------------------------------optype---------------------------------------
    private static final String KEY_EID = "EID";


    // ---------------------------------------------protype-----------------------------------
    private static final String KEY_AGREEMENT_CHOICE = "AGREEMENT_CHOICE";
    private static final String KEY_REALNAME_CERTIFICATION = "REALNAME_CERTIFICATION";
    private static final String KEY_BEYOND_LIMIT = "BEYOND_LIMIT";
    private static final String KEY_CONFIRM_LOGOFF = "CONFIRM_LOGOFF";
    private static final String KEY_IDENTITY_EID = "IDENTITY_EID";
    private static final String KEY_DETAIL_EID = "DETAIL_EID";
    /**
     * Values are written into the JSON exactly as spelled here.
     */
    private static final String KEY_DOWNLORDING = "DOWNLORDING";
    private static final String KEY_OPENED_XIAOMI_EID = "OPENED_XIAOMI_EID";


    //--------------------------------------------detail------------------------------------
    private static final String KEY_OPEN_PAGE = "OPEN_PAGE";
    private static final String KEY_CLICK_OPENING_BUTTON = "CLICK_OPENING_BUTTON";
    private static final String KEY_CLICK_RETURN = "CLICK_RETURN";
    private static final String KEY_CONTINUE_OPENING = "CONTINUE_OPENING";
    private static final String KEY_CLICK_CANCEL = "CLICK_CANCEL";
    private static final String KEY_CLICK_OK = "CLICK_OK";
    private static final String KEY_IDENTITY_INFO_EID = "IDENTITY_INFO_EID";
    private static final String KEY_DETAIL_PAGE_EID = "DETAIL_PAGE_EID";
    private static final String KEY_CALL_DOENLORD = "CALL_DOENLORD";
    private static final String KEY_CLICK_LOGOFF_ORIGINAL_EID = "CLICK_LOGOFF_ORIGINAL_EID";
    private static final String KEY_CLICK_CONFIRM = "CLICK_CONFIRM";

    private EidDotUtil() {
    }

    /**
     * For example, DOT_12 gives an object with optype EID, protype DOWNLORDING and detail
     * CALL_DOENLORD. Several names share values: DOT_9 and DOT_16 both give CONFIRM_LOGOFF, DOT_3
     * and DOT_8 both give CLICK_RETURN, and DOT_14 and DOT_15 both give OPENED_XIAOMI_EID.
     */
    public static String getTypeParams(String type) {
        JSONObject paramsObj = new JSONObject();
        try {
            String protype = "";
            String detail = "";
            // A switch on a String calls hashCode first, so a null type throws
            // NullPointerException, which the JSONException handler does not catch.
            switch (type) {
                case DOT_1:
                    protype = KEY_AGREEMENT_CHOICE;
                    detail = KEY_OPEN_PAGE;
                    break;
                case DOT_2:
                    protype = KEY_AGREEMENT_CHOICE;
                    detail = KEY_CLICK_OPENING_BUTTON;
                    break;
                case DOT_3:
                    protype = KEY_AGREEMENT_CHOICE;
                    detail = KEY_CLICK_RETURN;
                    break;
                case DOT_7:
                    protype = KEY_REALNAME_CERTIFICATION;
                    detail = KEY_CONTINUE_OPENING;
                    break;
                case DOT_8:
                    protype = KEY_BEYOND_LIMIT;
                    detail = KEY_CLICK_RETURN;
                    break;
                case DOT_9:
                    protype = KEY_CONFIRM_LOGOFF;
                    detail = KEY_CLICK_CANCEL;
                    break;
                case DOT_10:
                    protype = KEY_IDENTITY_EID;
                    detail = KEY_IDENTITY_INFO_EID;
                    break;
                case DOT_11:
                    protype = KEY_DETAIL_EID;
                    detail = KEY_DETAIL_PAGE_EID;
                    break;
                case DOT_12:
                    protype = KEY_DOWNLORDING;
                    detail = KEY_CALL_DOENLORD;
                    break;
                case DOT_14:
                    protype = KEY_OPENED_XIAOMI_EID;
                    detail = KEY_CLICK_OK;
                    break;
                case DOT_15:
                    protype = KEY_OPENED_XIAOMI_EID;
                    detail = KEY_CLICK_LOGOFF_ORIGINAL_EID;
                    break;
                case DOT_16:
                    protype = KEY_CONFIRM_LOGOFF;
                    detail = KEY_CLICK_CONFIRM;
                    break;
                default:
                    // An unknown name keeps both values as empty strings, and the object is still
                    // built and returned.
                    Log.d("EidDotUtil", "type not match");
                    break;

            }

            // The fields are set after the switch, so matched and unmatched names alike yield all
            // three keys.
            paramsObj.put(KEY_OP_TYPE, KEY_EID);
            paramsObj.put(KEY_PRO_TYPE, protype);
            paramsObj.put(KEY_OP_DETAIL, detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // toString runs even after a caught JSONException and returns whatever fields were set by
        // then.
        return paramsObj.toString();
    }

    /**
     * Public constants that getTypeParams does not read.
     */
    public static final String KEY_DOT_TYPE = "SDK";
    public static final String KEY_DOT_VER = "1.0";
    public static final String KEY_DOT_INFO = "dot_info";


    public static final String KEY_WEBPAGE_TYPE = "webpagetype";
    public static final String KEY_WEBPAGE_VER = "webpageVer";
}
