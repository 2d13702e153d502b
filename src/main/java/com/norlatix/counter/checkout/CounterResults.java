/*
 * Builds the result bundles a checkout flow hands back and reads throttling markers out of a
 * returned bundle. Success bundles carry code 0 plus a JSON summary, while error bundles pass the
 * server code through mapErrorCode. Each throttling builder writes the needPayThrotting flag and
 * one server error code. The matching isThrottlingCode check accepts a bundle only when the outer
 * code is 0, the flag is set and that same error code is present.
 */
package com.norlatix.counter.checkout;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterResults {
    private static final String LOG_TAG = "CounterResultUtils";

    private static final String KEY_NEED_PAY_THROTTING = "needPayThrotting";

    /**
     * Example: payResult "{}" with an empty returnUrl gives code 0, message "success", result
     * "{}", no returnUrl key, and fullResult {"code":0,"message":"success","result":"{}"}.
     */
    public static final Bundle buildSuccessResult(String payResult, String returnUrl) {
        Bundle result = new Bundle();
        result.putInt("code", 0);
        result.putString("message", "success");
        result.putString("result", payResult);
        if (!TextUtils.isEmpty(returnUrl)) {
            result.putString("returnUrl", returnUrl);
        }
        result.putString("fullResult", toFullResultJson(0, "success", payResult));

        return result;
    }

    /**
     * The result is stored as a JSON string value, not as a nested object, so its quotes are
     * escaped in the output. An empty message or result is left out, and a JSONException is logged
     * while whatever was already put is still returned.
     */
    private static String toFullResultJson(int code, String message, String resultJson) {
        JSONObject root = new JSONObject();
        try {
            root.put("code", code);
            if (!TextUtils.isEmpty(message)) {
                root.put("message", message);
            }
            if (!TextUtils.isEmpty(resultJson)) {
                root.put("result", resultJson);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "generateFullResult error", e);
        }

        return root.toString();
    }


    public static boolean isThrottlingCode4(int code, Bundle args) {
        if (args == null) {
            return false;
        }

        if (!hasThrottlingFlag(code, args)) {
            return false;
        }

        // getInt returns 0 when the key is absent, so a flagged bundle without an error code never
        // matches.
        int serverCode = args.getInt("payThrottingErrorCode");

        return serverCode == 3000004;
    }

    public static boolean isThrottlingCode2(int code, Bundle args) {
        if (args == null) {
            return false;
        }

        if (!hasThrottlingFlag(code, args)) {
            return false;
        }

        int serverCode = args.getInt("payThrottingErrorCode");

        return serverCode == 3000002;
    }

    /**
     * The code goes through mapErrorCode before it is stored, while the message is stored
     * unchanged, even when null.
     */
    public static final Bundle buildResultBundle(int code, String message, String returnUrl) {
        Bundle result = new Bundle();
        result.putInt("code", mapErrorCode(code));
        result.putString("message", message);
        if (!TextUtils.isEmpty(returnUrl)) {
            result.putString("returnUrl", returnUrl);
        }

        return result;
    }

    public static boolean isThrottlingCode3(int code, Bundle args) {
        // 命中节流检测需要满足条件
        // 1. code=0,pay返回中携带flag=needPayThrotting
        // 2. 增加payThrotting具体错误码的判断
        if (args == null) {
            return false;
        }

        if (!hasThrottlingFlag(code, args)) {
            return false;
        }

        int serverCode = args.getInt("payThrottingErrorCode");

        return serverCode == 3000003;
    }

    public static final Bundle buildThrottlingBundle4() {
        Bundle bundle = new Bundle();
        // 命中节流检测结果返回给Counter
        // 1.needPayThrotting,是否命中节流检测
        // 2.payThrotting具体错误码
        bundle.putBoolean(KEY_NEED_PAY_THROTTING, true);
        bundle.putInt("payThrottingErrorCode", 3000004);

        return bundle;
    }

    public static final Bundle buildResultBundle(int code, String message) {
        return buildResultBundle(code, message, null);
    }

    /**
     * The flag defaults to false when missing, so a non-zero code or an unflagged bundle is never
     * treated as throttled.
     */
    private static final boolean hasThrottlingFlag(int code, Bundle args) {
        return code == 0 && args != null && args.getBoolean(KEY_NEED_PAY_THROTTING, false);
    }

    public static final Bundle buildThrottlingBundle2(String cardTail) {
        Bundle bundle = new Bundle();
        // 命中节流检测结果返回给Counter
        // 1.needPayThrotting,是否命中节流检测
        // 2.payThrotting具体错误码
        bundle.putBoolean(KEY_NEED_PAY_THROTTING, true);
        bundle.putInt("payThrottingErrorCode", 3000002);
        // Only this throttling variant carries the card tail number, under tailNo.
        bundle.putString("tailNo", cardTail);

        return bundle;
    }

    public static final Bundle buildThrottlingBundle3() {
        Bundle bundle = new Bundle();
        // 命中节流检测结果返回给Counter
        // 1.needPayThrotting,是否命中节流检测
        // 2.payThrotting具体错误码
        bundle.putBoolean(KEY_NEED_PAY_THROTTING, true);
        bundle.putInt("payThrottingErrorCode", 3000003);

        return bundle;
    }

    /**
     * Ranges are tested in order, so 2000002 must come first or it would fall into the 2000000 to
     * 2999999 band. Examples: 2000002 gives 8, 2500000 and 3000004 give 2, and 1500000 gives 6,
     * while 0 or 4000000 pass through unchanged.
     */
    public static int mapErrorCode(int code) {
        // 将服务端错误码按区间映射为返回码
        int newCode = code;
        if (code == 2000002) {
            newCode = 8;
        } else if ((code >= 2000000 && code <= 2999999)
                || (code >= 200000000 && code <= 299999999)
                || (code >= 3000000 && code <= 3999999)
                || (code >= 300000000 && code <= 399999999)) {
            //2000000 - 2999999
            //200000000 - 299999999
            //3000000 - 3999999
            //300000000 - 399999999
            newCode = 2;
        } else if ((code >= 1000000)
                && (code <= 1999999)) {
            //1000000 - 1999999
            newCode = 6;
        }

        return newCode;
    }
}
