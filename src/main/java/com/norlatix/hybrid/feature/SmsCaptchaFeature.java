/*
 * Exposes a "listenSmsCaptcha" web action that registers a listener with the shared SmsManager,
 * once RECEIVE_SMS is granted, and pulls a numeric code out of incoming messages. The request's
 * raw JSON supplies regex rules and a timeout. Each received message is tried against the rules in
 * order, and the first match is reduced to digits and sent through the request callback as
 * {"smsCaptcha": code}. Listening stops on the first code found and again when a delayed task
 * fires after the timeout.
 */
package com.norlatix.hybrid.feature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.sdk.permission.PermissionManager;
import com.norlatix.sms.SmsManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import braneto.hybrid.HybridFeature;
import braneto.hybrid.Request;
import braneto.hybrid.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码
 */
public class SmsCaptchaFeature implements HybridFeature {

    private static final String TAG = "NorlatixWeb_SmsFeature";

    private static final String ACTION_LISTEN_SMS_CAPTCHA = "listenSmsCaptcha";

    private static final String KEY_SMS_CAPTCHA = "smsCaptcha";

    private static final String KEY_PATTERN_RULES = "patternRules";

    private static final String KEY_TIMEOUT = "timeout";

    // timeout
    private static final long DEFAULT_TIMEOUT_MS = 20000;

    /**
     * Returns null only if the JSON put throws, and that null is then passed on as the callback
     * payload.
     */
    private String buildCaptchaJson(String captcha) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY_SMS_CAPTCHA, captcha);
            return jsonObj.toString();
        } catch (JSONException e) {
            Log.d(TAG, "put sms code to json failed", e);
        }
        return null;
    }

    @Override
    public Mode getInvocationMode(Request request) {
        // In callback mode the response from invoke only reports whether listening started; the
        // captcha itself arrives later through request.getCallback().
        return Mode.CALLBACK;
    }

    @Override
    public Response invoke(Request request) {
        String action = request.getAction();
        if (ACTION_LISTEN_SMS_CAPTCHA.equals(action)) {
            return listenSmsCaptcha(request);
        } else {
            // Unknown actions answer with code 200 and echo the action, the same code this class
            // uses for its other failures.
            return new Response(200, "action not support: " + action);
        }
    }

    private Response listenSmsCaptcha(final Request request) {
        Activity activity = request.getNativeInterface().getActivity();
        if (activity == null) {
            Log.d(TAG, "activity is null");
            return new Response(200, "activity is null");
        }

        // Without RECEIVE_SMS no listener is registered and code 203 is returned.
        if (PermissionManager.checkPermission(activity, Manifest.permission.RECEIVE_SMS)) {
            String rawParams = request.getRawParams();
            String patternRules = "";
            long timeout = -1;
            try {
                // If timeout is absent, getLong throws after patternRules has already been read,
                // so the rules survive and timeout stays -1. If patternRules is absent, it stays
                // "", which later fails to parse as an array.
                JSONObject jsonObject = new JSONObject(rawParams);
                patternRules = jsonObject.getString(KEY_PATTERN_RULES);
                timeout = jsonObject.getLong(KEY_TIMEOUT);
            } catch (JSONException ex) {
                Log.d(TAG, "parse param failed", ex);
            }

            final String[] patterns = parsePatternRules(patternRules);
            // Null means patternRules was missing or not a JSON array. An empty array still
            // passes, but its listener never finds a code.
            if (patterns == null) {
                return new Response(200, "build pattern is null");
            }

            // A missing, zero or negative timeout falls back to 20000 ms.
            if (timeout <= 0) {
                timeout = DEFAULT_TIMEOUT_MS;
            }

            // 开始监听验证码短信
            Log.d(TAG, "startGettingSmsVerificationCode: start");
            final Context context = activity.getApplicationContext();
            // Stops any listener left by an earlier call before this request's listener is
            // registered.
            SmsManager.getInstance().stopListening(context);
            SmsManager.SmsListener listener = new SmsManager.SmsListener() {
                @Override
                public void onSmsReceived(String message) {
                    // 获取验证码
                    Log.d(TAG, "startGettingSmsVerificationCode: receive sms:");

                    String verificationCode = null;
                    int len = patterns.length;
                    int mver = 0;
                    // Patterns are tried in array order and the first that finds a match wins. For
                    // example, rule "code: \\d{6}" on "Your code: 482915" gives group 0 "code:
                    // 482915", which becomes "482915" once non-digits are stripped.
                    while (mver < len) {
                        String pattern = patterns[mver];
                        Matcher matcher = Pattern.compile(pattern).matcher(message);
                        if (matcher.find()) {
                            verificationCode = matcher.group(0).replaceAll("[^0-9]", "");
                            break;
                        }
                        mver++;
                    }
                    // A match with no digits strips to "", so nothing is sent and listening
                    // continues; later patterns are not tried for that message because the loop
                    // has already broken.
                    if (!TextUtils.isEmpty(verificationCode)) {
                        // 停止监听
                        SmsManager.getInstance().stopListening(context);
                        String jsonString = buildCaptchaJson(verificationCode);
                        // 使用callback返回
                        request.getCallback().callback(new Response(0, jsonString));
                    }
                }
            };
            SmsManager.getInstance().startListening(context, listener);
            // 超时后清理监听资源
            final long finalTimeout = timeout;
            // The no-argument Handler uses the calling thread's Looper. The task stops listening
            // after the timeout whether or not a code arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SmsManager.getInstance().stopListening(context);
                }
            }, finalTimeout);
            // Code 0 here means only that listening began.
            return new Response(0);
        } else {
            Log.d(TAG, "have no permission");
            // 无权限
            return new Response(203, "no sms permission");
        }
    }

    /**
     * 将patternRules解析为正则字符串数组
     */
    private String[] parsePatternRules(String rules) {
        // Stays null when rules is not a parseable JSON array; each element is read as a regex
        // string.
        String[] patternRule = null;
        try {
            JSONArray jsonArray = new JSONArray(rules);
            final int ruleCount = jsonArray.length();
            patternRule = new String[ruleCount];
            for (int ix = 0; ix < ruleCount; ix++) {
                String pattern = jsonArray.getString(ix);
                patternRule[ix] = pattern;
            }
        } catch (JSONException ex) {
            Log.e(TAG, "buildPatternRuleArray: " + ex);
        }
        return patternRule;
    }
}
