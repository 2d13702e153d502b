/*
 * Turns an order given as a JSON object string into a checkout URL and opens it in
 * NorlatixWebActivity for a result. Each pay overload first rejects a null host or an empty order.
 * buildOrderUrl then flattens the JSON through buildOrderedMap into sorted query parameters on a
 * host chosen from the WebConstants flags. The URL travels as the WebConstants.KEY_URL extra, and
 * request code 1224 comes back in onActivityResult.
 */
package com.norlatix.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.sdk.app.NorlatixWebActivity;
import com.norlatix.sdk.app.WebConstants;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a checkout URL from the order JSON and opens it in NorlatixWebActivity inside the caller's
 * own package.
 */
class InstallmentWebImpl implements ICreditInstallment {
    private static final String TAG = "NorlatixWeb_installmentWeb";
    private static final String URL_SCHEME = "https";
    private static final String URL_SCHEME_STAGING = "http";
    private static final String URL_SCHEME_TEST = "http";
    private static final String URL_NORLATIX_AUTHORITY = "m.checkout.example";
    private static final String URL_NORLATIX_PAY_PATH = "credit/installment";
    private static final String URL_NORLATIX_AUTHORITY_STAGING = "staging.m.checkout.example";
    private static final String URL_NORLATIX_AUTHORITY_TEST = "test.m.checkout.example";

    private String buildOrderUrl(String order) {
        TreeMap<String, String> orderMap = buildOrderedMap(order);
        if (orderMap.isEmpty()) {
            Log.d(TAG, "order map is empty");
            return null;
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        // STAGING is tested before TEST, so when both flags are set the staging host and http
        // scheme win.
        if (WebConstants.STAGING) {
            uriBuilder.authority(URL_NORLATIX_AUTHORITY_STAGING);
            uriBuilder.scheme(URL_SCHEME_STAGING);
            Log.d(TAG, "environment is staging");
        } else if (WebConstants.TEST) {
            uriBuilder.authority(URL_NORLATIX_AUTHORITY_TEST);
            uriBuilder.scheme(URL_SCHEME_TEST);
            Log.d(TAG, "environment is test");
        } else {
            uriBuilder.authority(URL_NORLATIX_AUTHORITY);
            uriBuilder.scheme(URL_SCHEME);
            Log.d(TAG, "environment is online");
        }
        // The path is appended as already encoded, so its slash stays a path separator.
        uriBuilder.appendEncodedPath(URL_NORLATIX_PAY_PATH);
        // TreeMap iteration emits parameters in ascending key order, whatever order the keys had
        // in the JSON.
        for (String key : orderMap.keySet()) {
            uriBuilder.appendQueryParameter(key, orderMap.get(key));
        }

        return uriBuilder.toString();
    }

    /**
     * Collects each top-level key with its value read through getString, so every value is stored
     * as a string.
     */
    private TreeMap<String, String> buildOrderedMap(String order) {
        TreeMap<String, String> resultMap = new TreeMap<>();
        // Logs only whether the order is empty, never its content.
        Log.d(TAG, "order info is empty: " + TextUtils.isEmpty(order));
        try {
            JSONObject orderJson = new JSONObject(order);
            for (Iterator<String> iter = orderJson.keys(); iter.hasNext(); ) {
                String key = iter.next();
                String value = orderJson.getString(key);
                resultMap.put(key, value);
            }
        } catch (JSONException e) {
            Log.d(TAG, "build order map failed", e);
        }
        return resultMap;
    }

    @Override
    public void pay(Activity activity, String order, Bundle extraData) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null");
        }
        // A null or empty order is rejected here, before any parsing.
        if (TextUtils.isEmpty(order)) {
            throw new IllegalArgumentException("order cannot be empty");
        }
        String url = buildOrderUrl(order);
        Intent intent = new Intent(activity, NorlatixWebActivity.class);
        intent.putExtra(WebConstants.KEY_URL, url);
        // Limits resolution of the intent to the caller's own package.
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, 1224);
        // Logs only the URL length, 0 when null, so order values stay out of the log.
        Log.d(TAG, "start web activity using activity, size: " + (url == null ? 0 : url.length()));
    }

    @Override
    public void pay(Fragment fragment, String order, Bundle extraData) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment should not be null");
        }
        if (TextUtils.isEmpty(order)) {
            throw new IllegalArgumentException("order cannot be empty");
        }
        String url = buildOrderUrl(order);
        // The fragment must be attached, because getActivity() supplies both the intent context
        // and the package name.
        Intent intent = new Intent(fragment.getActivity(), NorlatixWebActivity.class);
        intent.putExtra(WebConstants.KEY_URL, url);
        intent.setPackage(fragment.getActivity().getPackageName());
        // Starting from the fragment sends the result with code 1224 to the fragment's
        // onActivityResult, not the activity's.
        fragment.startActivityForResult(intent, 1224);
        Log.d(TAG, "start web activity using fragment, size: " + (url == null ? 0 : url.length()));
    }
}
