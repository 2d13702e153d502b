package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.webview.PassportJsbWebView;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PassportJsbWebViewActivity extends Activity {
    static final String EXTRA_URL = "url";

    public static Intent makeIntent(Context context, String url) {
        return new Intent(context, PassportJsbWebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassportJsbWebView webView = new PassportJsbWebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
