package com.xiaomi.jr.verification;

import android.Manifest;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.permission.PermissionUtils;
import com.xiaomi.jr.verification.web.WebVerifyHelper;

import org.aspectj.lang.JoinPoint;

/**
 * Chrome client of a face-verification page: its file input records the face with the camera.
 */
public class FaceVerifyChromeClient extends WebChromeClient {
    private final Fragment fragment;

    public FaceVerifyChromeClient(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        showFileChooser(webView, filePathCallback, fileChooserParams);
        return true;
    }

    @NeedPermission(Manifest.permission.CAMERA)
    void showFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params,
                         GrantState... grantStates) {
        onShowFileChooserAroundBody(this, this, webView, callback, params, grantStates, null);
    }

    static final void onShowFileChooserAroundBody(FaceVerifyChromeClient client, FaceVerifyChromeClient target,
                                                  WebView webView, ValueCallback callback,
                                                  FileChooserParams params, GrantState[] grantStates,
                                                  JoinPoint joinPoint) {
        if (GrantState.isDenied(grantStates)
                || !PermissionUtils.hasPermission(webView.getContext(), Manifest.permission.CAMERA)) {
            callback.onReceiveValue(null);
            return;
        }
        WebVerifyHelper.getInstance().setFileCallback(callback);
        WebVerifyHelper.getInstance().startVerify(client.fragment);
    }
}
