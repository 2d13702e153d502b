/*
 * Gson model of a response that carries the CertResponse fields plus an integer dataSource and a
 * nested sdkConf object, with each field bound to the JSON key named in its SerializedName.
 */
package com.xiaomi.jr.genericverification;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.cert.http.CertResponse;

public class RouteResponse extends CertResponse {
    @SerializedName("sdkConf")
    public SdkConf sdkConf;

    @SerializedName("dataSource")
    public int dataSource;

    /**
     * Settings read from the sdkConf JSON object; a key absent from the JSON leaves its field at
     * the Java default, 0 for ints and null for strings.
     */
    public static class SdkConf {
        @SerializedName("passActionNum")
        public int passActionNum;
        @SerializedName("permitActionNum")
        public int permitActionNum;

        @SerializedName("faceId")
        public String faceId;
        @SerializedName("agreementNo")
        public String agreementNo;

        @SerializedName("faceType")
        public int faceType;
        @SerializedName("openApiAppId")
        public String openApiAppId;
        @SerializedName("openApiAppVersion")
        public String openApiAppVersion;
        @SerializedName("openApiNonce")
        public String openApiNonce;
        @SerializedName("openApiUserId")
        public String openApiUserId;
        @SerializedName("openApiSign")
        public String openApiSign;
        @SerializedName("license")
        public String license;
    }
}
