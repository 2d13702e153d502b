/*
 * Acts as the launch point of a payment counter. It reads the order id, caller reference, reply
 * channel and options from the starting intent, then opens a bottom sheet that hosts the order
 * fragment and waits for its result. Each outcome is passed back twice: as this activity's own
 * result and through the parcelled PaymentResponse. A missing order, a failed entry, or a session
 * already closed on return each end the activity with a cancel result built by CounterResults.
 */
package com.norlatix.counter.ui;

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
import com.norlatix.wallet.ui.BaseEntryActivity;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.xiaomi.jr.common.utils.DeviceUtils2;

public class CounterEntryActivity extends BaseEntryActivity {
    private static final String logTag = "counter_EntryAc";
    /**
     * Marks the bottom-sheet launch; results carrying any other code go only to the base class.
     */
    private static final int REQUEST_CODE = 1;
    private String orderId;
    private String miref;
    /**
     * Reply channel unpacked from the "response" bundle; it stays null when the caller sent none,
     * and replies are skipped once it is no longer alive.
     */
    private PaymentResponse paymentResponse;
    private Bundle extraBundle;

    /**
     * Uses the "message" extra as the reason, or "canceled" when the child returned no data at
     * all.
     */
    private void returnErrorResponse(int resultCode, Intent resultData) {
        Log.d(logTag, "return error by response");
        String reason = (resultData != null) ? resultData.getStringExtra("message") : "canceled";
        if (paymentResponse != null && paymentResponse.isAlive()) {
            paymentResponse.sendError(resultCode, reason);
        }
    }

    /**
     * Forwards only the "result" string; the caller has already checked that resultData is
     * non-null.
     */
    private void returnSuccessResponse(Intent resultData) {
        Log.d(logTag, "return success by response");
        String result = resultData.getStringExtra("result");
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        if (paymentResponse != null && paymentResponse.isAlive()) {
            paymentResponse.sendResult(bundle);
        }
    }

    /**
     * Returns true after finishing with the session's own error code and description, so the
     * caller must stop handling the result; the check and the finish run under the session's lock.
     */
    private boolean initJoinPoint() {
        Log.d(logTag, "handle session close");
        synchronized (getSession()) {
            if (getSession().isClosed()) {
                Intent result = new Intent();
                result.putExtras(CounterResults.buildResultBundle(getSession().getErrorCode(), getSession().getErrorDesc()));
                setResult(Activity.RESULT_CANCELED, result);
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * extraBundle is always replaced, so it is an empty bundle rather than null when no extras
     * arrive, and startEntry can pass it on safely.
     */
    private void filterExtra(Bundle extras) {
        extraBundle = new Bundle();
        if (extras == null) {
            return;
        }
        try {
            // An intent-level miref read earlier takes priority; the extras copy only fills it
            // when that was empty.
            if (TextUtils.isEmpty(miref)) {
                miref = extras.getString("miref");
            }
            // Only two options are copied through, with defaults of false and -1 when they are
            // absent.
            boolean skipSuccess = extras.getBoolean("skipSuccess", false);
            long resultDuration = extras.getLong("resultDuration", -1);
            extraBundle.putBoolean("skipSuccess", skipSuccess);
            extraBundle.putLong("resultDuration", resultDuration);
        } catch (Exception e) {
            Log.e(logTag, "filterExtra error", e);
        }
    }

    @Override
    protected void startEntry() {
        Log.d(logTag, "entry success");
        Intent intent = new Intent(this, BottomSheetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order", orderId);
        bundle.putBundle("extra", extraBundle);
        // The bottom sheet is told which fragment class to host and receives the order id and
        // filtered options as its arguments.
        intent.putExtra("fragment", CreateOrderFragment.class.getName());
        intent.putExtra("fragmentArguments", bundle);
        startActivityForResult(intent, REQUEST_CODE);

        // entry and destroy page
        TrackingUtils.recordPageStart(this, "CounterEntry");
        TrackingUtils.recordPageEnd(this, "CounterEntry");
        EventTracker.trackEntryPageEnter("CounterEntry", "", miref, true);
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "handle result: requestCode: " + requestCode
                + ", resultCode: " + resultCode + ", data is null: " + (data == null));

        if (requestCode == REQUEST_CODE) {
            if (initJoinPoint()) {
                return;
            }
            EventBuilder eventBuilder = EventBuilder.create();
            eventBuilder.name("counterResult");
            // Success needs both RESULT_OK and non-null data; for example, RESULT_OK with null
            // data is reported as a failure with reason "canceled".
            if (resultCode == RESULT_OK && data != null) {
                eventBuilder.put("result", "result_ok");

                setResult(resultCode, data);
                returnSuccessResponse(data);
            } else {
                eventBuilder.put("result", "result_failed");

                // The child's result code and data are passed through unchanged even on failure.
                setResult(resultCode, data);
                returnErrorResponse(resultCode, data);
            }
            EventTracker.trackEvent(eventBuilder);
            finish();
        }
    }

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait, except on Android 8.0 (API level O), where the
        // orientation is left as it is; tablets are never locked.
        if (!DeviceUtils2.isTablet && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.doPreCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("response");
        if (bundle != null) {
            paymentResponse = bundle.getParcelable("response");
        }

        orderId = intent.getStringExtra("order");
        // With no order id the activity cancels with code 8 and returns before miref and the
        // extras are read.
        if (TextUtils.isEmpty(orderId)) {
            Log.d(logTag, "order is empty");
            Intent result = new Intent();
            result.putExtras(CounterResults.buildResultBundle(8, "order is empty"));
            setResult(Activity.RESULT_CANCELED, result);
            finish();
            return;
        }

        miref = intent.getStringExtra("miref");
        filterExtra(intent.getBundleExtra("extra"));
    }

    @Override
    protected void failEntry(int error, String errorMsg) {
        Log.d(logTag, "entry failed");

        // Records the entry as failed before returning the error code and message to the caller.
        EventTracker.trackEntryPageEnter("CounterEntry", "", miref, false);

        Intent result = new Intent();
        result.putExtras(CounterResults.buildResultBundle(error, errorMsg));
        setResult(Activity.RESULT_CANCELED, result);

        finish();
    }
}
