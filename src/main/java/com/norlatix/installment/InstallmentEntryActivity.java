/*
 * Entry point for an installment order. doPreCreate reads the caller's response channel, order id,
 * source ref and extras, and finishes at once when the order id is empty. startEntry opens
 * InstallmentActivity with CreateInstallmentOrderFragment for a result, passing the order and the
 * parsed extras. doActivityResult then finishes early if the shared session has closed; otherwise
 * it passes the child's result both to the caller and to the live PaymentResponse, tracks it and
 * finishes.
 */
package com.norlatix.installment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.data.PaymentResponse;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.installment.ui.CreateInstallmentOrderFragment;
import com.norlatix.wallet.ui.BaseEntryActivity;
import com.xiaomi.jr.common.utils.DeviceUtils2;

public class InstallmentEntryActivity extends BaseEntryActivity {
    private static final String LOG_TAG = "installment_EntryAc";

    private static final int REQUEST_INSTALLMENT = 1;

    private PaymentResponse paymentResponse;
    private String orderId;
    private String miref;
    private Bundle extras;

    /**
     * The message comes from the "message" extra, or "canceled" when there's no data. For example,
     * a RESULT_CANCELED (0) return with no intent sends sendError(0, "canceled"). An intent
     * lacking that extra yields a null message.
     */
    private void handleFailure(int result, Intent data) {
        String resultMsg;

        Log.d(LOG_TAG, "return error response, code: " + result);

        resultMsg = data != null ? data.getStringExtra("message") : "canceled";
        if (paymentResponse != null && paymentResponse.isAlive()) {
            paymentResponse.sendError(result, resultMsg);
        }

        EventTracker.trackEvent(EventBuilder.create().name("InstallmentResponse")
                .put("result", "error")
                .put("errorCode", result));
    }

    /**
     * Expects non-null data, which doActivityResult guarantees; the "result" string is copied into
     * a fresh Bundle under the same key.
     */
    private void handleSuccess(Intent data) {
        String resultString;

        Log.d(LOG_TAG, "return success response");
        resultString = data.getStringExtra("result");

        Bundle resultBundle = new Bundle();
        resultBundle.putString("result", resultString);

        if (paymentResponse != null && paymentResponse.isAlive()) {
            paymentResponse.sendResult(resultBundle);
        }

        EventTracker.trackEvent(EventBuilder.create().name("InstallmentResponse")
                .put("result", "success"));
    }

    /**
     * Returns true after ending this Activity with RESULT_CANCELED and the session's own code and
     * message, so callers must stop handling the result. The closed flag and the result values are
     * read inside one synchronized block on the session.
     */
    private boolean initJoinPoint() {
        Log.d(LOG_TAG, "handle session close");
        synchronized (getSession()) {
            if (getSession().isClosed()) {
                Intent intent = new Intent();
                intent.putExtras(CounterResults.buildResultBundle(getSession().getResultCode(),
                        getSession().getResultMessage()));
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                return true;
            }
            return false;
        }
    }

    /**
     * Extras is always replaced with a new Bundle, even for null input, so startEntry never passes
     * null. A ref from the intent wins over the one in the bundle. Missing values default to
     * skipSuccess false and resultDuration -1. Any exception sets miref to "parseFailed".
     */
    private void parseExtras(Bundle originBundle) {
        extras = new Bundle();
        if (originBundle == null) {
            return;
        }

        try {
            if (TextUtils.isEmpty(miref)) {
                miref = originBundle.getString("miref");
            }

            boolean skipSuccess = originBundle.getBoolean("skipSuccess", false);
            long duration = originBundle.getLong("resultDuration",
                    -1);

            extras.putBoolean("skipSuccess", skipSuccess);
            extras.putLong("resultDuration", duration);

            Log.d(LOG_TAG, "skip success: " + skipSuccess + ", duration: "
                    + duration + ", ref: " + miref);
        } catch (Exception e) {
            Log.e(LOG_TAG, "filterExtra error", e);
            miref = "parseFailed";
        }
    }

    @Override
    protected void startEntry() {
        Log.d(LOG_TAG, "entry success");

        Intent intent = new Intent(this, InstallmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order", orderId);
        bundle.putBundle("extra", extras);
        intent.putExtra("fragment",
                CreateInstallmentOrderFragment.class.getName());
        intent.putExtra("fragmentArguments", bundle);
        startActivityForResult(intent, REQUEST_INSTALLMENT);

        // Page start and end are recorded back to back, marking the entry as a visit of its own.
        TrackingUtils.recordPageStart(this, "InstallmentEntry");
        TrackingUtils.recordPageEnd(this, "InstallmentEntry");
        EventTracker.trackEntryPageEnter("InstallmentEntry", "", miref, true);
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "do activity result, requestCode: "
                + requestCode + ", resultCode: " + resultCode + ", data is null: " + (data == null));

        // Only REQUEST_INSTALLMENT is handled; any other request code only reaches the base class.
        switch (requestCode) {
            case REQUEST_INSTALLMENT: {
                if (initJoinPoint()) {
                    return;
                }

                // Success needs both RESULT_OK and data. A RESULT_OK (-1) with null data goes to
                // handleFailure, reporting error code -1 with "canceled".
                if (resultCode == RESULT_OK && data != null) {
                    setResult(resultCode, data);
                    handleSuccess(data);
                } else {
                    setResult(resultCode, data);
                    handleFailure(resultCode, data);
                }
                finish();
                break;
            }
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void doPreCreate(Bundle savedInstanceState) {
        // Orientation is requested before the base pre-create runs, using the same phone and
        // Android 8.0 rule as InstallmentActivity.
        if (!DeviceUtils2.isTablet && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.doPreCreate(savedInstanceState);

        // The PaymentResponse lives inside a nested "response" Bundle; if absent, paymentResponse
        // stays null and results reach only setResult.
        Bundle responseBundle = getIntent().getBundleExtra("response");
        if (responseBundle != null) {
            paymentResponse = responseBundle.getParcelable("response");
        }

        orderId = getIntent().getStringExtra("order");
        // An empty order id ends the Activity with code 8 before miref or extras are read, so
        // extras stays null.
        if (TextUtils.isEmpty(orderId)) {
            Log.d(LOG_TAG, "order is empty");
            Intent intent = new Intent();
            intent.putExtras(CounterResults.buildResultBundle(8, "order is empty"));
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return;
        }

        miref = getIntent().getStringExtra("miref");
        parseExtras(getIntent().getBundleExtra("extra"));
        Log.d(LOG_TAG, "entry activity pre create, from: " + miref);
    }

    @Override
    protected void failEntry(int code, String message) {
        Log.d(LOG_TAG, "entry failed, code: " + code + ", message: " + message);

        // Logs a failed entry visit, then returns the base class's code and message to the caller
        // as a cancelled result.
        EventTracker.trackEntryPageEnter("InstallmentEntry", "", miref, false);

        Intent intent = new Intent();
        intent.putExtras(CounterResults.buildResultBundle(code, message));
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

}
