/*
 * Runs a face-liveness check asked for by a web page. faceVerify checks that the hosting activity
 * is alive and requires a JSON object with eight named fields. It copies them into a Bundle with a
 * fixed face_flag, then starts FaceLiveActivity through HybridUtils.invokeCallback. The callback
 * turns the returned Intent into JSON with makeResult and sends it back through sendResponse.
 * Errors found before the launch are also sent through sendResponse, and the method then returns
 * null.
 */
package com.norlatix.hybrid.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.util.WalletLogger;
import com.norlatix.facelive.ui.FaceLiveActivity;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.hybrid.HybridCallbacks.HybridCallback;
import com.xiaomi.jr.hybrid.HybridMode.Mode;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridResponse.ExceptionResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.json.JSONException;
import org.json.JSONObject;

@HybridFeature2("FaceV2")
public class FaceV2 extends HybridPlugin {
    private static final String ACTION_FACE_VERIFY = "faceVerify";
    private final String TAG = "FaceV2";

    @HybridMethod(mode = Mode.ASYNC, paramClazz = String.class)
    public HybridResponse faceVerify(final HybridRequest<String> request) {
        String rawParams = request.getData();
        Activity activity = HybridUtils.getActivity(request);
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            // A dead activity is the only failure returned directly instead of through
            // sendResponse.
            return new ExceptionResponse(request, "activity not available");
        }
        if (TextUtils.isEmpty(rawParams)) {
            WalletLogger.debug(TAG, "rawParams_empty");
            HybridUtils.sendResponse(request, new HybridResponse(200, "rawParams_empty"));
            // null is returned because the error reply has already been sent above.
            return null;
        }

        Bundle params = new Bundle();
        try {
            // getString throws for any missing key, so all eight keys are required; for example,
            // an input without "LiveV" sends code 200 with the exception message and launches
            // nothing.
            JSONObject rawParamsJson = new JSONObject(rawParams);
            params.putString("face_flag", "face_js");
            params.putString("sign", rawParamsJson.getString("sign"));
            params.putString("logId", rawParamsJson.getString("logId"));
            params.putString("timeStamp", rawParamsJson.getString("timeStamp"));
            params.putString("partnerId", rawParamsJson.getString("partnerId"));
            params.putString("realName", rawParamsJson.getString("realName"));
            params.putString("cardNo", rawParamsJson.getString("cardNo"));
            params.putString("LiveA", rawParamsJson.getString("LiveA"));
            params.putString("LiveV", rawParamsJson.getString("LiveV"));
        } catch (JSONException e) {
            String msg = e.getMessage();
            WalletLogger.error(TAG, msg);
            HybridUtils.sendResponse(request, new HybridResponse(200, msg));
            return null;
        }

        Intent intent = new Intent(activity.getApplicationContext(), FaceLiveActivity.class);
        intent.putExtras(params);
        // The callback receives the result code as args[0] and the returned Intent as args[1].
        HybridUtils.invokeCallback(request, 24, intent,
                new HybridCallback() {
                    @Override
                    public void respond(Object... args) {
                        super.respond(args);
                        int resultCode = (int) args[0];
                        Intent data = (Intent) args[1];
                        // Starts at code 200; only the content or the error is filled in
                        // afterwards.
                        HybridResponse response = new HybridResponse(200, null);
                        // Success needs both RESULT_OK and a non-null Intent; RESULT_OK with null
                        // data is still reported as "cancel capture".
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            response.setContent(makeResult(data));
                        } else {
                            response.setError("cancel capture");
                        }
                        HybridUtils.sendResponse(request, response);
                    }
                });
        // EMPTY marks the reply as pending; the callback sends the real result.
        return HybridResponse.EMPTY;
    }

    /**
     * errCode defaults to -1 when the extra is absent. resultDetail and pass are added only when
     * errCode is 200, so an errCode of 500 gives {"errCode":500}, and null data gives {}.
     */
    private JSONObject makeResult(Intent data) {
        JSONObject jsonRet = new JSONObject();

        if (data == null) {
            WalletLogger.debug(TAG, "data_null");
            return jsonRet;
        }

        try {
            int code = data.getIntExtra("errCode", -1);
            WalletLogger.debug(TAG, "code==" + code);
            jsonRet.put("errCode", code);
            if (code == 200) {
                jsonRet.put("resultDetail", data.getStringExtra("resultDetail"));
                jsonRet.put("pass", data.getStringExtra("pass"));
            }
        } catch (JSONException e) {
            WalletLogger.error(TAG, e.getMessage());
        }
        return jsonRet;
    }
}
