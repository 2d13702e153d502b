package com.norlatix.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Lets the payment web page's file input pick an image: it opens the system picker and hands the
 * chosen file (or nothing, when cancelled) back to the page.
 */
public class ImageSelector {
    private final Activity activity;
    private ValueCallback<Uri[]> callback;

    public ImageSelector(Activity activity) {
        this.activity = activity;
    }

    public void openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // Only one request can be pending; a new request replaces the earlier callback.
        this.callback = callback;
        // Without params, the picker falls back to any image.
        Intent intent = params != null ? params.createIntent()
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, NorlatixWebActivity.REQUEST_CODE_SELECT_IMAGE);
    }

    public void onResult(int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        // parseResult gives null on cancel. WebView expects the callback to be answered once, with
        // null meaning nothing was chosen.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        callback.onReceiveValue(result);
        // Cleared so that a result arriving with no request pending is ignored.
        callback = null;
    }
}
