package com.xiaomi.jr.verification.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.aspectj.lang.JoinPoint;

/**
 * Face verification inside a web page: the page asks for a video of the face through its file
 * input, the helper records it with the camera app and hands the file back to the page.
 */
public class WebVerifyHelper {
    /**
     * The host must forward results with this request code to onActivityResult.
     */
    public static final int REQUEST_RECORD_VIDEO = 0x5646;
    /**
     * One helper per process, so only one file callback is pending at a time.
     */
    private static final WebVerifyHelper INSTANCE = new WebVerifyHelper();

    private ValueCallback<Uri[]> fileCallback;

    public static WebVerifyHelper getInstance() {
        return INSTANCE;
    }

    /** Lets the page play and record media without a user gesture. */
    public void attach(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        // The page needs script and plays media without a tap. The context argument is not used.
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public void setFileCallback(ValueCallback<Uri[]> callback) {
        // A pending chooser is answered with null first, so the page is never left waiting on a
        // replaced callback.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
    }

    public void startVerify(Fragment fragment) {
        startVerifyAroundBody(this, fragment, null);
    }

    static final void startVerifyAroundBody(WebVerifyHelper helper, Fragment fragment, JoinPoint joinPoint) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A camera-facing hint that camera apps may ignore.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // Recording is limited to 10 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        // With no host activity or no app to record, the page gets null at once.
        if (fragment.getActivity() != null
                && intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, REQUEST_RECORD_VIDEO);
        } else {
            helper.deliver(null);
        }
    }

    /** The host forwards its activity results here; true when it was the recording. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RECORD_VIDEO) {
            return false;
        }
        // Only a successful result with a uri gives a file. A cancel or empty data gives null.
        deliver(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null);
        return true;
    }

    private void deliver(Uri[] files) {
        // Cleared before answering, so each callback is answered at most once.
        ValueCallback<Uri[]> callback = fileCallback;
        fileCallback = null;
        if (callback != null) {
            callback.onReceiveValue(files);
        }
    }
}
