package com.xiaomi.passport.webview;

import android.content.Context;
import android.webkit.WebView;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PassportJsbWebView extends WebView {
    public PassportJsbWebView(Context context) {
        super(context);
    }
}
