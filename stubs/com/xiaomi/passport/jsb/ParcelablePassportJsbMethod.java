package com.xiaomi.passport.jsb;

import android.os.Parcelable;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public abstract class ParcelablePassportJsbMethod implements Parcelable {
    public abstract String getName();

    public abstract PassportJsbMethodResult invoke(PassportJsbWebView webView, JSONObject params)
            throws PassportJsbMethodException;
}
