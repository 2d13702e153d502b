/*
 * Turns a free-text option string into four request flags by substring search; each flag is read
 * through its getter.
 */
package com.norlatix.common.http;

import android.text.TextUtils;

/**
 * parse request option flags.
 */
public class RequestOptions {

    private boolean needEncrypt;

    private boolean needLogin;

    private boolean needUploadDevice;

    private boolean needCheckDevice;

    public static RequestOptions parse(String options) {
        RequestOptions requestOptions = new RequestOptions();
        // A null or empty string turns login, encryption and device upload on and device check
        // off, because hasCheckDeviceFlag returns false for empty input.
        if (TextUtils.isEmpty(options)) {
            // 默认不需要检查
            requestOptions.needLogin = true;
            requestOptions.needEncrypt = true;
            requestOptions.needUploadDevice = true;
            requestOptions.needCheckDevice = hasCheckDeviceFlag(options);
        } else {
            // Tokens are found with contains, so their order and separators do not matter.
            // Example: "noEncrypt,needCheckDevice" gives encrypt off, login on, upload on and
            // check on.
            requestOptions.needEncrypt = allowsEncrypt(options);
            requestOptions.needLogin = allowsLogin(options);
            requestOptions.needUploadDevice = allowsUploadDevice(options);
            requestOptions.needCheckDevice = hasCheckDeviceFlag(options);
        }
        return requestOptions;
    }

    public boolean getNeedCheckDevice() {
        return needCheckDevice;
    }

    public boolean getNeedEncrypt() {
        return needEncrypt;
    }

    public boolean getNeedLogin() {
        return needLogin;
    }

    public boolean getNeedUploadDevice() {
        return needUploadDevice;
    }

    private static boolean hasCheckDeviceFlag(String options) {
        // The empty guard keeps contains from running on a null string when the empty branch of
        // parse calls this.
        return !TextUtils.isEmpty(options)
                && options.contains("needCheckDevice");
    }

    private static boolean allowsEncrypt(String options) {
        // noLogin also turns encryption off, so "noLogin" alone makes both login and encrypt
        // false.
        return TextUtils.isEmpty(options)
                || !options.contains("noLogin")
                && !options.contains("noEncrypt");
    }

    private static boolean allowsLogin(String options) {
        return TextUtils.isEmpty(options) || !options.contains("noLogin");
    }

    private static boolean allowsUploadDevice(String options) {
        return TextUtils.isEmpty(options)
                || !options.contains("noUploadDevice");
    }
}
