/*
 * Exposes analytics operations to the hybrid web layer. Each annotated method receives a request
 * whose data has already been turned into its declared parameter class, checks at most one
 * required field, and hands the values to a tracking component. It answers with an empty response
 * on success or an invalid-parameter response naming the missing field. The private holder classes
 * map JSON keys onto fields through SerializedName. No state is kept between calls, so the methods
 * can be called in any order.
 */
package com.xiaomi.jr.feature.stats;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.sensorsdata.SensorsTracker;
import com.xiaomi.jr.stats.EventTracker;
import com.xiaomi.jr.stats.MiStatSdk;
import com.xiaomi.jr.stats.MiuiAdSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@HybridFeature2("Stats")
public class Stats extends HybridPlugin {

    @HybridMethod(paramClazz = Map.class)
    public HybridResponse appendBaseProperties(HybridRequest<Map> request) {
        Map map = request.getData();
        // An empty map is rejected so that the base properties are only touched when the caller
        // actually supplies at least one key-value pair.
        if (map.isEmpty()) {
            return new HybridResponse.InvalidParamResponse(request, "params should contain at least one key-value");
        }

        SensorsTracker.getInstance().appendBaseProperties(map);
        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = RecordEventParams.class)
    public HybridResponse recordEvent(HybridRequest<RecordEventParams> request) {
        RecordEventParams params = request.getData();
        // The json field carries a JSON object as a string and is converted into a string map
        // before recording; category and key are passed through without checks.
        Map<String, String> map = Utils.jsonToMap(params.json);
        EventTracker.recordEvent(HybridUtils.getContext(request), params.category, params.key, map);
        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = String.class)
    public HybridResponse recordLog(HybridRequest<String> request) {
        // The raw string becomes a single-entry map, so data "x" is recorded as {"log":"x"} under
        // category "log" and key "log", putting every log line in one event type.
        Map<String, String> map = new HashMap<>();
        map.put("log", request.getData());
        EventTracker.recordEvent(HybridUtils.getContext(request), "log", "log", map);
        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = NetQualityParams.class)
    public HybridResponse recordNetQuality(HybridRequest<NetQualityParams> request) {
        NetQualityParams params = request.getData();
        // Only url is required; the numeric fields fall back to 0 when absent from the JSON, so a
        // missing duration is recorded as 0.
        if (TextUtils.isEmpty(params.url)) {
            return new HybridResponse.InvalidParamResponse(request, "url should not be null");
        }

        EventTracker.recordNetQuality(params.url, params.resultType, params.responseCode,
                params.statusCode, params.retryCount, params.exception, params.duration);
        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = TraceParams.class)
    public HybridResponse trace(HybridRequest<TraceParams> request) {
        TraceParams params = request.getData();
        // The same event name and detail map go to two trackers in turn; the second call gets null
        // as its first argument.
        EventTracker.trace(params.eventName, params.eventDetail);
        MiStatSdk.track(null, params.eventName, params.eventDetail);
        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = AdTrackParams.class)
    public HybridResponse trackAd(HybridRequest<AdTrackParams> request) {
        AdTrackParams adTrackParams = request.getData();
        // The JSON key "ex" fills exposure, the only required field; eventType and monitorUrls may
        // still be null here.
        if (TextUtils.isEmpty(adTrackParams.exposure)) {
            return new HybridResponse.InvalidParamResponse(request, "ex should not be null");
        }
        MiuiAdSdk.doTrackAsync(HybridUtils.getContext(request), adTrackParams.eventType, adTrackParams.exposure, adTrackParams.monitorUrls);
        return HybridResponse.EMPTY;
    }

    /**
     * Parameters for recordEvent, where json holds the event attributes as a JSON text.
     */
    private static class RecordEventParams {
        @SerializedName("category")
        String category;
        @SerializedName("json")
        String json;
        @SerializedName("key")
        String key;
    }

    /**
     * Parameters for recordNetQuality, forwarded field by field in the order the tracker expects.
     */
    private static class NetQualityParams {
        @SerializedName("url")
        String url;
        @SerializedName("resultType")
        int resultType;
        @SerializedName("responseCode")
        int responseCode;
        @SerializedName("statusCode")
        int statusCode;
        @SerializedName("retryCount")
        int retryCount;
        @SerializedName("exception")
        String exception;
        @SerializedName("duration")
        long duration;
    }

    /**
     * Parameters for trace; eventDetail arrives as a JSON object and is read directly into a
     * string map.
     */
    private static class TraceParams {
        @SerializedName("eventName")
        public String eventName;

        @SerializedName("eventDetail")
        public Map<String, String> eventDetail;
    }

    /**
     * Parameters for trackAd; note that exposure is read from the short JSON key "ex".
     */
    private static class AdTrackParams {
        @SerializedName(value = "eventType")
        String eventType;

        @SerializedName(value = "ex")
        String exposure;

        @SerializedName(value = "monitorUrls")
        ArrayList<String> monitorUrls;
    }
}
