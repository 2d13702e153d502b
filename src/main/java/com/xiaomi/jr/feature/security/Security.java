/*
 * Exposes two hybrid-bridge methods under the feature name "Security": makeMd5 hashes the
 * request's string data with HashUtils.md5, and makeSignature passes a parameter map, URL and HTTP
 * method to RequestSigner.sign. Each wraps its result in a HybridResponse.
 */
package com.xiaomi.jr.feature.security;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.utils.HashUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.http.signing.RequestSigner;

import java.util.Map;

@HybridFeature2("Security")
public class Security extends HybridPlugin {
    @HybridMethod(paramClazz = String.class)
    public HybridResponse makeMd5(HybridRequest<String> sender) {
        return new HybridResponse(HashUtils.md5(sender.getData()));
    }

    @HybridMethod(paramClazz = SignRequest.class)
    public HybridResponse makeSignature(HybridRequest<SignRequest> sender) {
        return new HybridResponse(RequestSigner.sign(
                sender.getData().params, sender.getData().url, sender.getData().method));
    }

    /**
     * Payload shape for makeSignature; each SerializedName annotation gives the JSON key for its
     * field.
     */
    private static class SignRequest {
        @SerializedName("params")
        Map<String, String> params;

        @SerializedName("url")
        String url;

        @SerializedName("method")
        String method;
    }
}
