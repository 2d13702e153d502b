/*
 * Exposes face verification to hybrid web pages. Each method reads the page's JSON parameters,
 * checks that the hosting activity is still alive, takes a business id from the page URL and
 * starts a verification flow whose callback runs handleResult. The hybrid response returns at
 * once, so the page learns the outcome only when handleResult opens its resultUrl with the
 * result's fields appended; errors are only logged.
 */
package com.xiaomi.jr.feature.verification;

import android.app.Activity;
import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.genericverification.GenericVerificationInitializer;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.verification.VerificationConfig;
import com.xiaomi.jr.verification.VerifyBaseModel;

import java.util.Map;
import java.util.Set;

/**
 * Face verification.
 */
@HybridFeature2(value = "Verification")
public class Verification extends HybridPlugin {

    /**
     * JSON parameters of faceVerify; each SerializedName fixes the key the page must send for that
     * field.
     */
    private static class FaceVerifyRequest {
        @SerializedName("extra")
        String extra;
        @SerializedName("isLiveDetection")
        boolean isLiveDetection;
        @SerializedName("resultUrl")
        String resultUrl;
    }

    /**
     * JSON parameters shared by genericFaceVerifyV2 and genericFaceVerifyV3, which differ only in
     * the initializer call they make.
     */
    private static class GenericVerifyRequest {
        @SerializedName("pass")
        String pass;
        @SerializedName("data")
        String data;
        @SerializedName("sign")
        String sign;
        @SerializedName("partnerId")
        String partnerId;
        @SerializedName("resultUrl")
        String resultUrl;
    }

    @HybridMethod(paramClazz = FaceVerifyRequest.class)
    public HybridResponse faceVerify(HybridRequest<FaceVerifyRequest> request) {
        // Runs before every start, so the setting is always false by the time
        // startFaceVerification is called.
        VerificationConfig.setEnabled(false);

        // The app id depends only on FlagSettings.firstFlag, not on anything in the request.
        String appId = FlagSettings.firstFlag ? "APP_ID_PLACEHOLDER_1" : "APP_ID_PLACEHOLDER_2";
        Activity activity = HybridUtils.getActivity(request);

        // With no live activity nothing starts and no callback will ever fire, yet the page still
        // gets the same empty response as a successful start.
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return HybridResponse.EMPTY;
        }
        // The page URL supplies the business id, so the same request from different pages can
        // carry different ids.
        String businessId = StringUtils.extractBusinessId(request.getContext().getUrl());
        // The callback captures the request, so resultUrl is read only when the flow finishes.
        if (!VerificationConfig.startFaceVerification(activity, appId, request.getData().extra,
                request.getData().isLiveDetection,
                businessId,
                ((context, result, errorMsg) -> handleResult(context, request.getData().resultUrl, result, errorMsg)))) {
            // Reports a failed start with code 200 and a message, unlike the empty response used
            // on success.
            return new HybridResponse(200, "start failed");
        }

        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = GenericVerifyRequest.class)
    public HybridResponse genericFaceVerifyV2(HybridRequest<GenericVerifyRequest> request) {
        Activity activity = HybridUtils.getActivity(request);
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return HybridResponse.EMPTY;
        }
        String businessId = StringUtils.extractBusinessId(request.getContext().getUrl());

        // The start result is not checked here, so the page always gets an empty response.
        GenericVerificationInitializer.startVerification(activity, request.getData().pass, request.getData().partnerId,
                request.getData().data, request.getData().sign, businessId, (context, result, errorMsg) ->
                        handleResult(context, request.getData().resultUrl, result, errorMsg));
        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = GenericVerifyRequest.class)
    public HybridResponse genericFaceVerifyV3(HybridRequest<GenericVerifyRequest> request) {
        Activity activity = HybridUtils.getActivity(request);
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return HybridResponse.EMPTY;
        }
        String businessId = StringUtils.extractBusinessId(request.getContext().getUrl());

        // Same as genericFaceVerifyV2 except that the silent start variant is used.
        GenericVerificationInitializer.startSilentVerification(activity, request.getData().pass, request.getData().partnerId,
                request.getData().data, request.getData().sign, businessId, (context, result, errorMsg) ->
                        handleResult(context, request.getData().resultUrl, result, errorMsg));
        return HybridResponse.EMPTY;
    }

    // Adds every field of the result to the result URL as a parameter and opens it.
    private static void handleResult(Context context, String url, VerifyBaseModel result, String errorMsg) {
        // On any error the page is never navigated, so it gets no result at all.
        if (errorMsg != null) {
            MifiLog.e("face verification error: " + errorMsg);
            return;
        }
        // Round-trips the result through Gson JSON to get its fields as a key-to-string map,
        // whatever the concrete VerifyBaseModel subtype is.
        Map<String, String> map = Utils.jsonToMap(HybridUtils.getGson().toJson(result));
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object value = map.get(key);
            // Null values are skipped, so a result serialized to {"code":"0","msg":null} adds only
            // code=0 to the URL.
            if (value != null) {
                url = StringUtils.appendQueryParameter(url, key, String.valueOf(value));
            }
        }
        // The result page opens with a title from resources, using the context passed to the
        // callback.
        DeeplinkUtils.openDeeplink(context, context.getString(R.string.face_verification_result_title), url);
    }
}
