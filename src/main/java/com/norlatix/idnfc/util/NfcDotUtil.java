/*
 * Builds the analytics JSON sent through the presenter at four points of an NFC read. Each
 * DOT_STEP constant maps to a pair of protype and detail values, and optype is always "EID". For
 * example, DOT_STEP_3 yields optype "EID", protype "READING_IDCARD" and detail
 * "READ_IDCARD_SUCCESS".
 */
package com.norlatix.idnfc.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcDotUtil {
    public static final String DOT_INFO = "dot_info";

    public static final String KEY_WEBPAGE_VER = "webpageVer";
    public static final String KEY_WEBPAGE_TYPE = "webpagetype";

    public static final String VERSION = "1.0";
    public static final String SDK_TYPE = "SDK";
    private static final String EID_TYPE = "EID";

    private static final String KEY_OPTYPE = "optype";
    private static final String KEY_PROTYPE = "protype";
    private static final String KEY_DETAIL = "detail";

    private static final String STATE_DETECTING = "DECTCTING_IDCARD";
    private static final String STATE_READING = "READING_IDCARD";

    private static final String STEP_DETECT = "DETECT_IDCARD"; //"检测到新电子身份证"
    private static final String STEP_CLICK_RETURN = "CLICK_RETURN"; //"点击返回键"
    private static final String STEP_READ_SUCESS = "READ_IDCARD_SUCCESS";//"读取电子身份证成功"
    private static final String STEP_READ_FAIL = "READ_IDCARD_FAIL";//"读取电子身份证失败"

    public static final String DOT_STEP_1 = "DOT_1";
    public static final String DOT_STEP_2 = "DOT_2";
    public static final String DOT_STEP_3 = "DOT_3";
    public static final String DOT_STEP_4 = "DOT_4";

    private NfcDotUtil() {
    }

    /**
     * The first switch turns the step name into an index and the second switch picks the strings
     * for it. A null type throws NullPointerException from the string switch.
     */
    public static String buildDotJson(String type) {
        Log.d("NfcDotUtil", "type==" + type);
        // An unknown type keeps -1, reaches the default branch, and yields empty protype and
        // detail values alongside optype "EID".
        int flag = -1;
        switch (type) {
            case DOT_STEP_1:
                flag = 0;
                break;
            case DOT_STEP_2:
                flag = 1;
                break;
            case DOT_STEP_3:
                flag = 2;
                break;
            case DOT_STEP_4:
                flag = 3;
                break;
        }
        String optype = EID_TYPE;
        String protype = "";
        String detail = "";
        switch (flag) {
            case 0:
                // Only step 1 uses the detecting state. Steps 2 to 4 all report the reading state
                // and differ only in detail.
                protype = STATE_DETECTING;
                detail = STEP_DETECT;
                break;
            case 1:
                protype = STATE_READING;
                detail = STEP_CLICK_RETURN;
                break;
            case 2:
                protype = STATE_READING;
                detail = STEP_READ_SUCESS;
                break;
            case 3:
                protype = STATE_READING;
                detail = STEP_READ_FAIL;
                break;
            default:
                Log.d("NfcDotUtil", "type not match");
                break;
        }
        JSONObject dotJson = new JSONObject();
        try {
            dotJson.put(KEY_OPTYPE, optype);
            dotJson.put(KEY_PROTYPE, protype);
            dotJson.put(KEY_DETAIL, detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dotJson.toString();
    }
}
