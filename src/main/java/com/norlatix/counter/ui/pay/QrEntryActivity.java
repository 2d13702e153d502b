/*
 * Entry screen opened with a QR pay URL: it checks the URL, reads options from its query, opens
 * the QR order fragment in a bottom sheet and then finishes itself. doPreCreate finishes at once
 * when the URL matches none of the four accepted forms. Otherwise the startEntry hook launches the
 * order, while failEntry logs the error and closes; both record the entry event with miref.
 */
package com.norlatix.counter.ui.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.counter.ui.qr.CreateQrOrderFragment;
import com.norlatix.wallet.ui.BaseEntryActivity;
import com.norlatix.wallet.ui.BottomSheetActivity;

import java.util.regex.Pattern;

public class QrEntryActivity extends BaseEntryActivity {
    
    private static final String LOG_TAG = "QrEntryActivity";
    
    /**
     * Each pattern needs a 20-character alphanumeric code after /qrpay/ and allows any text after
     * it; the production forms use https with an optional letters-only subdomain, the staging
     * forms plain http.
     */
    private static final String PRIMARY_QR_URL_PATTERN = 
            "https://([a-zA-Z]+\\.)?m\\.pay\\.vendor\\.example/qrpay/[0-9a-zA-Z]{20}.*";
    
    
    private static final String PRIMARY_STAGING_QR_URL_PATTERN = 
            "http://staging\\.m\\.pay\\.vendor\\.example/qrpay/[0-9a-zA-Z]{20}.*";
    
    private static final String SECONDARY_QR_URL_PATTERN = 
            "https://([a-zA-Z]+\\.)?m\\.wallet\\.example/qrpay/[0-9a-zA-Z]{20}.*";
    
    private static final String SECONDARY_STAGING_QR_URL_PATTERN = 
            "http://staging\\.m\\.pay\\.wallet\\.example/qrpay/[0-9a-zA-Z]{20}.*";
    
   /**
    * Value of the URL's miref parameter, passed to entry tracking; null when the parameter is
    * absent.
    */
   private String miref;

    private String qrUrl;
    /**
     * Passed to the order fragment inside the extra bundle; stays false unless the URL sets it.
     */
    private boolean skipSuccess;

    @Override
    protected void failEntry(int errorCode, String errorDesc) {
        EventTracker.trackEntryPageEnter("QrEntry", "", miref, false);
        Log.e(LOG_TAG, "login failed. error code = " + errorCode
                    + " error message : " + errorDesc);
        finish();
    }

    @Override
    protected void startEntry() {
        // The bottom sheet is started before this activity finishes, so the pay flow goes on
        // without it.
        startQrOrderFragment();
        Log.d(LOG_TAG, "start pay");
        TrackingUtils.recordPageStart(this, "QrEntry");
        TrackingUtils.recordPageEnd(this, "QrEntry");
        EventTracker.trackEntryPageEnter("QrEntry", "", miref, true);
        finish();
    }
    
    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        // Query parsing waits until the URL passes the check, so a rejected URL leaves skipSuccess
        // and miref unset.
        qrUrl = getIntent().getDataString();
        if (!initJoinPoint()) {
            Log.e(LOG_TAG, "qr url is invalid, finish. qrUrl = " + qrUrl);
            finish();
            return;
        }
        parseIntentParams(getIntent());
    }
    
    private void parseIntentParams(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String value = uri.getQueryParameter("skipSuccess");
            // Only an explicit "true"/"false" (any case) overrides the flag
            if (TextUtils.isEmpty(value)) {
                skipSuccess = false;
            } else if ("false".equals(value.toLowerCase()) || "true".equals(value.toLowerCase())) {
                // For example skipSuccess=TRUE gives true, while a value like yes keeps the
                // current flag.
                skipSuccess = Boolean.valueOf(value);
            }
            miref = uri.getQueryParameter("miref");
        }
    }
    
    private boolean initJoinPoint() {
        if (TextUtils.isEmpty(qrUrl)) {
            return false;
        }
        // Pattern.matches must match the whole string, so a URL with any text before the scheme is
        // rejected.
        if (Pattern.matches(PRIMARY_QR_URL_PATTERN, qrUrl)
                || Pattern.matches(SECONDARY_QR_URL_PATTERN, qrUrl)
                || Pattern.matches(PRIMARY_STAGING_QR_URL_PATTERN, qrUrl)
                || Pattern.matches(SECONDARY_STAGING_QR_URL_PATTERN, qrUrl)) {
            return true;
        }
        return false;
    }

    private void startQrOrderFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isQr", true);
        bundle.putString("qrPayUrl", qrUrl);
        Bundle extra = new Bundle();
        extra.putBoolean("skipSuccess", skipSuccess);
        bundle.putBundle("extra", extra);
        
        Intent intent = new Intent(this, BottomSheetActivity.class);
        intent.putExtra("fragment",
                CreateQrOrderFragment.class.getName());
        intent.putExtra("fragmentArguments", bundle);
        startActivity(intent);
    }
}
