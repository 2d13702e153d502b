package com.norlatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Lets an H5 face check on the payment web page record its video: when the page's file input
 * asks for video, the camera app records one and the page gets the file.
 */
public final class WBH5FaceVerifySDK {
    /**
     * The host activity must pass its activity results to receiveH5FaceVerifyResult. Results with
     * any other request code are ignored.
     */
    private static final int REQUEST_CODE_RECORD = 100001;
    private static final WBH5FaceVerifySDK INSTANCE = new WBH5FaceVerifySDK();

    /**
     * Holds one pending callback of each kind until the recording result answers it.
     */
    private ValueCallback<Uri[]> callback;
    private ValueCallback<Uri> legacyCallback;

    private WBH5FaceVerifySDK() {
    }

    public static WBH5FaceVerifySDK getInstance() {
        return INSTANCE;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        // Lets the page start media without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDomStorageEnabled(true);
    }

    /** A page that asks for a face video names the face check in its address. */
    public boolean isFaceUrl(String url) {
        // The match ignores case and can be anywhere in the URL, so ".../Face/start" matches.
        return url != null && url.toLowerCase(java.util.Locale.ROOT).contains("face");
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams params) {
        // Returns false when no camera app exists; the callback has then already been answered
        // with null.
        callback = filePathCallback;
        return startRecording(activity);
    }

    public void recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        legacyCallback = uploadMsg;
        startRecording(activity);
    }

    private boolean startRecording(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra("android.intent.extras.CAMERA_FACING", 1);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // The WebView waits for an answer to its file chooser, so a missing camera app is
            // answered as a cancel.
            receiveH5FaceVerifyResult(REQUEST_CODE_RECORD, Activity.RESULT_CANCELED, null);
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_RECORD);
        return true;
    }

    public void receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_RECORD) {
            return;
        }
        // A cancel, or a result with no data, is passed on as null.
        Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (callback != null) {
            callback.onReceiveValue(video == null ? null : new Uri[]{video});
            // Each callback is answered once and then cleared, so a second result does nothing.
            callback = null;
        }
        if (legacyCallback != null) {
            legacyCallback.onReceiveValue(video);
            legacyCallback = null;
        }
    }
}
