/*
 * Converts the text record carried in a signature string into a JSON object string. Each parser
 * finds every field name with indexOf and takes the text from one character after that name up to
 * one character before the next name. The sign field runs to the end of the string, and all fields
 * are then copied into a JSONObject under the same names. parseStringToJsonString picks the ASK or
 * BAK layout by type.
 */
package com.norlatix.fingerprint.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public class TEESignUtils {
    private static final String TAG = "TEESignUtils";

    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_CPU_MODEL = "cpuModel";
    private static final String KEY_KEY_ALG = "keyAlg";
    private static final String KEY_PKX = "pkX";
    private static final String KEY_PKY = "pkY";
    private static final String KEY_TZID = "tzId";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_FINGER_SET = "fingerSet";
    private static final String KEY_USER_ID = "userId";
    
    public static final int PARSE_TYPE_ASK = 1;
    public static final int PARSE_TYPE_BAK = 2;
        
    /**
     * Expects appName, cpuModel, keyAlg, pkX, pkY, tzId and sign in that order, with one separator
     * character after each name and one after each value. For appName=w&cpuModel=c&..., the name
     * starts at 0, so the value starts at 0+7+1=8; cpuModel starts at 10, so the value ends at 9,
     * giving w.
     */
    private static String parseASKStringToJsonString(String data) {
        int appNameIndex = data.indexOf(KEY_APP_NAME);
        int cpuModelIndex = data.indexOf(KEY_CPU_MODEL);
        int keyAlgIndex = data.indexOf(KEY_KEY_ALG);
        int pkxIndex = data.indexOf(KEY_PKX);
        int pkyIndex = data.indexOf(KEY_PKY);
        int tzidIndex = data.indexOf(KEY_TZID);
        int signIndex = data.indexOf(KEY_SIGN);
        // If a name is missing, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException to the caller, and names out of order throw the same
        // way.
        String appName = data.substring(appNameIndex + KEY_APP_NAME.length() + 1, cpuModelIndex - 1);
        String cpuModel = data.substring(cpuModelIndex + KEY_CPU_MODEL.length() + 1, keyAlgIndex - 1);
        String keyAlg = data.substring(keyAlgIndex + KEY_KEY_ALG.length() + 1, pkxIndex - 1);
        String pkX = data.substring(pkxIndex + KEY_PKX.length() + 1, pkyIndex - 1);
        String pkY = data.substring(pkyIndex + KEY_PKY.length() + 1, tzidIndex - 1);
        String tzId = data.substring(tzidIndex + KEY_TZID.length() + 1, signIndex - 1);
        // The sign value is everything after its name and separator, so it may itself contain
        // separator characters.
        String sign = data.substring(signIndex + KEY_SIGN.length()+ 1);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_APP_NAME, appName);
            jsonObject.put(KEY_CPU_MODEL, cpuModel);
            jsonObject.put(KEY_KEY_ALG, keyAlg);
            jsonObject.put(KEY_PKX, pkX);
            jsonObject.put(KEY_PKY, pkY);
            jsonObject.put(KEY_TZID, tzId);
            jsonObject.put(KEY_SIGN, sign);
            return jsonObject.toString();
        } catch (JSONException e) {
        }
        
        return null;
    }

    /**
     * Uses the same slicing as the ASK parser, with the order appName, fingerSet, keyAlg, pkX,
     * pkY, tzId, userId, sign; fingerSet and userId are copied from the record as text.
     */
    private static String parseBAKStringToJsonString(String data) {
        int appNameIndex = data.indexOf(KEY_APP_NAME);
        int fingerSetIndex = data.indexOf(KEY_FINGER_SET);
        int keyAlgIndex = data.indexOf(KEY_KEY_ALG);
        int pkxIndex = data.indexOf(KEY_PKX);
        int pkyIndex = data.indexOf(KEY_PKY);
        int tzidIndex = data.indexOf(KEY_TZID);
        int userIdIndex = data.indexOf(KEY_USER_ID);
        int signIndex = data.indexOf(KEY_SIGN);
        String appName = data.substring(appNameIndex + KEY_APP_NAME.length() + 1, fingerSetIndex- 1);
        String fingerSet = data.substring(fingerSetIndex + KEY_FINGER_SET.length() + 1, keyAlgIndex - 1);
        String keyAlg = data.substring(keyAlgIndex + KEY_KEY_ALG.length() + 1, pkxIndex - 1);
        String pkX = data.substring(pkxIndex + KEY_PKX.length() + 1, pkyIndex - 1);
        String pkY = data.substring(pkyIndex + KEY_PKY.length() + 1, tzidIndex - 1);
        String tzId = data.substring(tzidIndex + KEY_TZID.length() + 1, userIdIndex - 1);
        String userId = data.substring(userIdIndex + KEY_USER_ID.length() + 1, signIndex - 1);
        String sign = data.substring(signIndex + KEY_SIGN.length()+ 1);
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_APP_NAME, appName);
            jsonObject.put(KEY_FINGER_SET, fingerSet);
            jsonObject.put(KEY_KEY_ALG, keyAlg);
            jsonObject.put(KEY_PKX, pkX);
            jsonObject.put(KEY_PKY, pkY);
            jsonObject.put(KEY_TZID, tzId);
            jsonObject.put(KEY_USER_ID, userId);
            jsonObject.put(KEY_SIGN, sign);
            return jsonObject.toString();
        } catch (JSONException e) {
        }
        
        return null;
    }
    
    /**
     * Any parseType other than PARSE_TYPE_ASK or PARSE_TYPE_BAK returns null without reading data.
     */
    public static String parseStringToJsonString(String data, int parseType) {
        if (parseType == PARSE_TYPE_ASK) {
            return parseASKStringToJsonString(data);
        } else if (parseType == PARSE_TYPE_BAK) {
            return parseBAKStringToJsonString(data);
        }
        
        return null;
    }
}
