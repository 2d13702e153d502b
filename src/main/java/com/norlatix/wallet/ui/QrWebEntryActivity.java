/*
 * Acts as a URL entry point. It keeps the incoming data URL only if, after trimming, the whole
 * string matches one of two patterns, and finishes otherwise. When entry succeeds, startEntry
 * opens the stored URL as a deeplink, records tracking and closes the activity. On failure,
 * failEntry logs and tracks the failure and then closes.
 */
package com.norlatix.wallet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.regex.Pattern;

public class QrWebEntryActivity extends BaseEntryActivity {
    private static final String TAG = "QrWebEntryActivity";

    /**
     * Pattern.matches requires the whole string to match; the last path segment may hold only
     * letters and digits, and may be empty.
     */
    private static final String QR_URL_PATTERN = "https://qr\\.95516\\.com/48690000/[0-9a-zA-Z]*";
    /**
     * Accepts any suffix after the fixed prefix.
     */
    private static final String H5_PAY_PATTERN = "https://trade\\.wallet\\.example/mimerchant/h5pay/paying.*";

    private String qrUrl;

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);

        Intent intent = getIntent();
        // A launch without an intent finishes right away, leaving qrUrl null.
        if (intent == null) {
            finish();
        } else {
            qrUrl = intent.getDataString();
            if (!initJoinPoint()) {
                Log.e(TAG, "qr url is invalid, finish. qrUrl = " + qrUrl);
                finish();
            }
        }
    }

    private boolean initJoinPoint() {
        if (TextUtils.isEmpty(qrUrl)) {
            return false;
        }

        boolean isValid = false;
        // The trimmed value is stored back, so the deeplink opens exactly the string that passed
        // the check.
        qrUrl = qrUrl.trim();
        if (Pattern.matches(QR_URL_PATTERN, qrUrl)
                || Pattern.matches(H5_PAY_PATTERN, qrUrl)) {
            isValid = true;
        }

        return isValid;
    }

    @Override
    protected void failEntry(int errorCode, String message) {
        Log.e(TAG, "login failed. error code = " + errorCode + " error message : " + message);
        EventTracker.trackEntryPageEnter("QrWebEntry", "", "", false);
        finish();
    }

    @Override
    protected void startEntry() {
        openDeeplink();
        Log.d(TAG, "open web");
        TrackingUtils.recordPageStart(this, "QrWebEntry");
        TrackingUtils.recordPageEnd(this, "QrWebEntry");
        // Reports the entry as successful; failEntry sends the same event with false.
        EventTracker.trackEntryPageEnter("QrWebEntry", "", "", true);
        finish();
    }

    private void openDeeplink() {
        DeeplinkUtils.openDeeplink(this, null, qrUrl);
    }
}
