/*
 * Recognizes page URLs that contain a face-verification marker. On a match, it attaches the
 * fragment's WebView to the shared verification helper and gives the WebView a chrome client that
 * handles face verification.
 */
package com.xiaomi.jr.verification;

import android.webkit.WebView;

import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.verification.web.WebVerifyHelper;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.chrome.UrlHandler;

/**
 * 在Web中启动人脸识别的插件
 */
public class FaceVerifyWebPlugin implements UrlHandler {
    private static final String FACE_VERIFY_MARKER = "_wbfaceverify";

    @Override
    public boolean match(String url) {
        return StringUtils.contains(url, FACE_VERIFY_MARKER, false);
    }

    @Override
    public void install(WebFragment webFragment) {
        WebView webView = webFragment.getWebView();
        // The helper is given the application context, not the activity.
        WebVerifyHelper.getInstance().attach(webView, webFragment.getActivity().getApplicationContext());
        webView.setWebChromeClient(new FaceVerifyChromeClient(webFragment));
    }
}
