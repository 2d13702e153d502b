/*
 * Answers the web page's "getAppInfo" bridge call by reporting whether a package is installed and
 * its version code. invoke reads packageName from the params and rejects an empty name with error
 * code 104. If the package exists, it returns an object with versionCode and result true;
 * otherwise it returns an empty object. The class holds no state, so its Parcelable support writes
 * and reads nothing, and CREATOR just builds a fresh instance.
 */
package com.xiaomi.passport.jsb.method_impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.PackageUtils;
import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 如果应用没有安装，返回的数据为空
 * 返回的数据包含键 "versionCode"，值为 int
 */
public class PassportJsbMethodGetAppInfo extends ParcelablePassportJsbMethod {
    public PassportJsbMethodGetAppInfo() {
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView webView, JSONObject params) throws PassportJsbMethodException {
        // optString gives an empty string for a missing key, so a missing name and an empty name
        // both fail the check below.
        String packageName = params.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            throw new PassportJsbMethodException(104, "packageName can't be null");
        }
        if (PackageUtils.isPkgExist(webView.getContext(), packageName)) {
            JSONObject result = new JSONObject();
            try {
                result.put("versionCode", PackageUtils.getPkgVersionCode(webView.getContext(), packageName));
                result.put("result", true);
                return new PassportJsbMethodResult(result);
            } catch (JSONException e) {
                new IllegalStateException(e);
            }
        }
        return new PassportJsbMethodResult(new JSONObject());
    }

    @Override
    public String getName() {
        return "getAppInfo";
    }

    /**
     * Nothing is read here because writeToParcel writes nothing; if fields are ever added, both
     * methods must change together.
     */
    public PassportJsbMethodGetAppInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ParcelablePassportJsbMethod> CREATOR = new Parcelable.Creator<ParcelablePassportJsbMethod>() {
        @Override
        public ParcelablePassportJsbMethod createFromParcel(Parcel source) {
            return new PassportJsbMethodGetAppInfo(source);
        }

        @Override
        public ParcelablePassportJsbMethod[] newArray(int size) {
            return new PassportJsbMethodGetAppInfo[size];
        }
    };
}
