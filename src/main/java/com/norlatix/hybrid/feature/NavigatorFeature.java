/*
 * Handles navigation requests from the web side: invoke picks a helper by action string to open a
 * URL as an Intent, check for or launch an installed package, finish the host Activity, or set its
 * result. Each helper takes the Activity from the request's native interface and answers
 * Response(0) on success or Response(200, message) on failure. openPage builds its Intent through
 * buildIntent and buildExtras, while setActivityResult builds its result Intent through
 * buildResultIntent and jsonToBundle. No state is kept between calls.
 */
package com.norlatix.hybrid.feature;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;

import braneto.hybrid.HybridFeature;
import braneto.hybrid.Request;
import braneto.hybrid.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理一些Intent相关的作用
 */
public class NavigatorFeature implements HybridFeature {
    private static final String TAG = "NorlatixWeb_Navigator";

    private static final String ACTION_OPEN_PAGE = "openPage";
    private static final String ACTION_FINISH = "finish";
    private static final String ACTION_SET_RESULT = "setResult";
    private static final String ACTION_FINISH_AND_SET_RESULT = "finishAndSetResult";
    private static final String ACTION_APP_EXIST = "appExist";
    private static final String ACTION_LAUNCH_APP = "launchApp";

    private static final String KEY_URL = "url";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_PACKAGE_NAME = "packageName";

    @Override
    public Mode getInvocationMode(Request request) {
        // Every request is reported as SYNC, whatever its action.
        return Mode.SYNC;
    }

    @Override
    public Response invoke(Request request) {
        // Each comparison calls equals on the constant, so a null action does not throw and falls
        // through to the final error response.
        String action = request.getAction();
        if (ACTION_OPEN_PAGE.equals(action)) {
            return openPage(request);
        } else if (ACTION_FINISH.equals(action)) {
            return finishActivity(request);
        } else if (ACTION_SET_RESULT.equals(action)) {
            return setActivityResult(request, false);
        } else if (ACTION_FINISH_AND_SET_RESULT.equals(action)) {
            return setActivityResult(request, true);
        } else if (ACTION_APP_EXIST.equals(action)) {
            return checkAppExist(request);
        } else if (ACTION_LAUNCH_APP.equals(action)) {
            return launchApp(request);
        } else {
            return new Response(200, "param invalid");
        }
    }

    private Intent buildIntent(String url, JSONObject params) throws URISyntaxException {
        Intent intent;
        // For an intent: URI, a browsable category is added and the component and selector are
        // cleared, so the Intent resolves implicitly rather than to a class named in the string.
        // The URI-permission grant flags are masked out of whatever flags the URI set.
        if (url.startsWith("intent:")) {
            intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        } else {
            // Any other URL, such as an https address, becomes a plain ACTION_VIEW Intent on the
            // parsed Uri.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Both branches receive the same extras, taken from the optional "extra" object in the
        // request JSON.
        intent.putExtras(buildExtras(params));
        return intent;
    }



    private Response openPage(Request request) {
        // The raw params are a JSON object holding "url" and an optional "extra" object.
        String params = request.getRawParams();

        if (TextUtils.isEmpty(params)) {
            Log.d(TAG, "request param is empty");
            return new Response(200, "request param is empty");
        }

        try {

            JSONObject jsonObject = new JSONObject(params);

            // getString throws JSONException when "url" is missing, and the catch below turns that
            // into the generic error response.
            String url = jsonObject.getString(KEY_URL);

            if (TextUtils.isEmpty(url)) {
                Log.d(TAG, "url is empty");
                return new Response(200, "url is empty");
            }

             Intent intent = buildIntent(url, jsonObject);

            Activity activity = request.getNativeInterface().getActivity();
            // Resolving first means a URL that no installed activity handles gets an error
            // response instead of a failed startActivity.
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                activity.startActivity(intent);
                Log.d(TAG, "open page success");
                return new Response(0);
            } else {
                Log.d(TAG, "can not resolve intent");
                return new Response(200, "can not resolve intent");
            }
        } catch (Exception e) {
            // Catching Exception also covers URISyntaxException from parseUri and runtime failures
            // from startActivity.
            Log.d(TAG, "occur error when open page", e);
            return new Response(200, "occur error when open page");
        }
    }

    private Response checkAppExist(Request request) {
        // Unlike openPage, the raw params here are the bare package name, not JSON.
        String packageName = request.getRawParams();
        if (TextUtils.isEmpty(packageName)) {
            Log.d(TAG, "packageName param is null");
            return new Response(200, "packageName param is null");
        }

        boolean hasApp;
        Activity activity = request.getNativeInterface().getActivity();
        if (activity == null) {
            return new Response(200, "activity is null");
        }
        PackageManager packageManager = activity.getPackageManager();

        try {
            // A package that is not installed throws NameNotFoundException, which is mapped to
            // hasApp = false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            hasApp = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            hasApp = false;
            Log.d(TAG, "packageName not found: " + packageName);
        }

        if (hasApp) {
            return new Response(0);
        } else {
            return new Response(200, "app not exist");
        }
    }

    private Response launchApp(Request request) {
        String packageName = request.getRawParams();
        if (TextUtils.isEmpty(packageName)) {
            Log.d(TAG, "packageName param is null");
            return new Response(200, "packageName param is null");
        }

        Activity activity = request.getNativeInterface().getActivity();
        if (activity == null) {
            return new Response(200, "activity is null");
        }

        PackageManager packageManager = activity.getPackageManager();
        // This is null when the package has no launcher entry point, even if the package is
        // installed.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return new Response(200, "parsed intent is null");
        }

        activity.startActivity(launchIntent);

        return new Response(0);
    }

    private Response finishActivity(Request request) {
        Activity activity = request.getNativeInterface().getActivity();
        if (activity != null) {
            activity.finish();
            return new Response(0);
        } else {
            return new Response(200, "activity is null");
        }
    }

    private Response setActivityResult(Request request, boolean destroy) {
        String rawParams = request.getRawParams();

        // The defaults survive any parse failure. For example, {"message":"x"} makes getInt throw
        // before message is read, so the result is code 2 with "user canceled" and no result.
        int code = 2;
        String message = "user canceled";
        String resultJson = null;
        try {
            JSONObject jsonObject = new JSONObject(rawParams);
            code = jsonObject.getInt("code");
            // optString yields "" for absent keys, and buildResultIntent then omits those extras.
            message = jsonObject.optString("message");
            resultJson = jsonObject.optString("result");
        } catch (JSONException e) {
            Log.e(TAG, "parse Result failed", e);
        }

        // The result Intent is built before the Activity null check, so its work is discarded when
        // there is no Activity.
        Intent resultIntent = buildResultIntent(code, message, resultJson);

        Activity activity = request.getNativeInterface().getActivity();
        if (activity == null) {
            return new Response(200, "activity is null");
        }
        // Only code 0 maps to RESULT_OK. Every other code gives RESULT_CANCELED, with the code
        // still carried in the extras.
        if (code == 0) {
            activity.setResult(Activity.RESULT_OK, resultIntent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        // destroy is true only for the finishAndSetResult action.
        if (destroy) {
            activity.finish();
        }
        return new Response(0);
    }

    private Bundle buildExtras(JSONObject params) {

        // optJSONObject returns null when "extra" is absent or is not an object, and an empty
        // Bundle is returned in that case.
        JSONObject extraObject = params.optJSONObject(KEY_EXTRA);
        Bundle extraBundle = new Bundle();
        if (extraObject != null) {
            Iterator<String> keys = extraObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Strings, numbers and booleans pass the Serializable cast. A nested
                    // JSONObject or JSONArray fails it, and only that key is skipped.
                    extraBundle.putSerializable(key, (Serializable) extraObject.get(key));
                } catch (Exception ex) {
                    Log.d(TAG, "parse extra param failed, key: " + key);
                }
            }
        }
        return extraBundle;
    }

    private Intent buildResultIntent(int code, String message, String resultJson) {
        Intent intent = new Intent();
        // The code is always present as an int extra, even when message and result are empty.
        intent.putExtra("code", code);
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("message", message);
        }
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                // A result that parses as a JSON object is stored as a Bundle. Otherwise the raw
                // string is kept under the same "result" key. For example, "abc" becomes a String
                // extra, and {"a":1} becomes a Bundle with a = "1".
                JSONObject result = new JSONObject(resultJson);
                intent.putExtra("result", jsonToBundle(result));
            } catch (JSONException e) {
                Log.d(TAG, "result is not json");
                intent.putExtra("result", resultJson);
            }
        }
        // the whole result also as a single JSON string
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            if (!TextUtils.isEmpty(resultJson)) {
                jsonObject.put("result", resultJson);
            }
        }catch (JSONException ex) {
        }
        // In fullResult, "result" is the original string rather than a nested object, so callers
        // must parse it again.
        intent.putExtra("fullResult", jsonObject.toString());
        return intent;
    }

    private Bundle jsonToBundle(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Only three value types are copied. Integers become strings, Booleans stay booleans, and
        // Strings stay strings. Longs, Doubles, nested objects, arrays and nulls are dropped. For
        // example, {"a":1,"b":true,"c":1.5} gives a = "1" and b = true, with no c.
        Bundle result = new Bundle();
        try {
            for (Iterator iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = (String)iter.next();
                Object value = jsonObject.get(key);
                if (value instanceof Integer) {
                    result.putString(key, value.toString());
                } else if (value instanceof Boolean) {
                    result.putBoolean(key, (boolean)value);
                } else if (value instanceof String) {
                    result.putString(key, (String)value);
                }

            }
        } catch (JSONException e) {
            // On failure the whole Bundle is discarded and null is returned, so buildResultIntent
            // would put a null "result" extra.
            Log.e(TAG, "convertJson2Map failed", e);
            return null;
        }
        return result;
    }
}
