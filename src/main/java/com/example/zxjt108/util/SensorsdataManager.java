/*
 * Reports the end of the account-opening flow as an analytics event through SDK.setData.
 * sSdStartTime must be set when the flow starts. The report measures the elapsed milliseconds from
 * it, then resets it to 0. The payload looks like
 * {"action":"shenceData","event":"openAccount_response","param":{"event_durationtime":ms,"is_success":bool,"fail_reason":text}}.
 */
package com.example.zxjt108.util;

import android.util.Log;

import com.example.zxjt108.engine.SDK;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsdataManager {

    /**
     * Epoch milliseconds when the flow began, written from outside this class; 0 means no start is
     * recorded.
     */
    public static long sSdStartTime;

    private static final String TAG = SensorsdataManager.class.getSimpleName();

    private static final String EVENT_OPENACCOUNT_RESPONSE = "openAccount_response";

    private static final String EVENT_SENSORSDATA_ACION = "shenceData";

    private static final String FIELD_OPENACCOUNT_RESPONSE_EVENT = "event";

    private static final String FIELD_OPENACCOUNT_RESPONSE_ACTION = "action";

    private static final String FIELD_OPENACCOUNT_RESPONSE_PARAMS = "param";

    private static final String FIELD_OPENACCOUNT_RESPONSE_EVENT_DURATIONTIME = "event_durationtime";

    private static final String FIELD_OPENACCOUNT_RESPONSE_IS_SUCCESS = "is_success";

    private static final String FIELD_OPENACCOUNT_RESPONSE_FAIL_REASON = "fail_reason";

    public static void trackOpenAccountResponse(boolean isSuccess, String failReason) {
        long endTime = System.currentTimeMillis();
        // Example: start 1000 and end 4500 give 3500. If the start was never set or was already
        // reset, it is 0 and the duration equals the current epoch time.
        long durationTime = endTime - sSdStartTime;
        // Reset before sending, so a second report without a new start does not reuse the old
        // timestamp.
        sSdStartTime = 0;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(FIELD_OPENACCOUNT_RESPONSE_ACTION, EVENT_SENSORSDATA_ACION);
            jsonObject.put(FIELD_OPENACCOUNT_RESPONSE_EVENT, EVENT_OPENACCOUNT_RESPONSE);
            JSONObject jsonChildObj = new JSONObject();
            jsonChildObj.put(FIELD_OPENACCOUNT_RESPONSE_EVENT_DURATIONTIME, durationTime);
            jsonChildObj.put(FIELD_OPENACCOUNT_RESPONSE_IS_SUCCESS, isSuccess);
            // A null failReason leaves fail_reason out of the payload.
            jsonChildObj.put(FIELD_OPENACCOUNT_RESPONSE_FAIL_REASON, failReason);
            jsonObject.put(FIELD_OPENACCOUNT_RESPONSE_PARAMS, jsonChildObj);
            SDK.setData(jsonObject.toString());
        } catch (JSONException e) {
            // A JSON error is only logged as a warning. Nothing is sent, and the start time has
            // already been cleared.
            Log.w(TAG, "trackOpenAccountResponse failed." + e);
        }
    }
}
