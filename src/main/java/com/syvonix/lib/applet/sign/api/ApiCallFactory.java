package com.syvonix.lib.applet.sign.api;

import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.AppletInfoReq;
import com.syvonix.lib.applet.rest.model.AppletInfoVersionReq;
import com.syvonix.lib.applet.rest.model.EncryptInfo;
import com.syvonix.lib.applet.rest.model.FinStoreApp;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionReq;
import com.syvonix.lib.applet.sign.SignatureKt;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The store server's applet-info calls. Each names its store by the store config JSON header,
 * which sign.RequestInterceptor turns into that store's API server and common headers.
 */
public interface ApiCallFactory {

    /**
     * The header RequestInterceptor reads the store from; ApiServiceProvider, RestApiProvider and
     * SignApiClient use it too.
     */
    String STORE_CONFIG = "fin-applet-store-config-json";

    /** The applet of a QR code (codeId), answered encrypted. */
    @POST("runtime/app/info")
    Call<ApiResponse<EncryptInfo<FinStoreApp>>> signedAppletInfoCall(@Header(STORE_CONFIG) String finStoreConfig,
            @Header("latest-hashcode") String latestHashcode, @Header("mop-qrcode-sign") String mopQrCodeSign,
            @Body AppletInfoReq req);

    /** The applet of a QR code (codeId). */
    @POST("runtime/app/info")
    Call<ApiResponse<FinStoreApp>> appletInfoCall(@Header(STORE_CONFIG) String finStoreConfig,
            @Header("latest-hashcode") String latestHashcode, @Header("mop-qrcode-sign") String mopQrCodeSign,
            @Body AppletInfoReq req);

    /** One version (sequence) of an applet, answered encrypted. */
    @POST("runtime/app/version")
    Call<ApiResponse<EncryptInfo<FinStoreApp>>> versionCall(@Header(STORE_CONFIG) String finStoreConfig,
            @Body AppletInfoVersionReq req);

    /** One version (sequence) of an applet under review; the query is signed with the store's secret. */
    @GET("runtime/app/{appId}/{sequence}")
    Call<ApiResponse<FinStoreApp>> reviewCall(@Header(STORE_CONFIG) String finStoreConfig, @Path("appId") String appId,
            @Path("sequence") Integer sequence, @Query("timestamp") long timestamp, @Query("uuid") String uuid,
            @Query("sign") String sign);

    /** The gray-release version of an applet for this device, answered encrypted. */
    @POST("runtime/gray-release/app")
    Call<ApiResponse<EncryptInfo<FinStoreApp>>> grayVersionCall(@Header(STORE_CONFIG) String finStoreConfig,
            @Header("mop-device-id") String deviceId, @Header("latest-hashcode") String latestHashcode,
            @Body GrayAppletVersionReq req);

    /** The gray-release version of an applet for this device. */
    @POST("runtime/gray-release/app")
    Call<ApiResponse<FinStoreApp>> signedGrayVersionCall(@Header(STORE_CONFIG) String finStoreConfig,
            @Header("mop-device-id") String deviceId, @Header("latest-hashcode") String latestHashcode,
            @Body GrayAppletVersionReq req);

    /** reviewCall with its defaults: now, a new uuid, and the sign of the query. */
    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * Mask bit 8 is timestamp, 16 is uuid and 32 is sign: the fourth, fifth and sixth
         * parameters. A clear bit keeps the caller's value.
         */
        public static Call<ApiResponse<FinStoreApp>> reviewCall$default(ApiCallFactory factory, String finStoreConfig,
                String appId, Integer sequence, long timestamp, String uuid, String sign, int mask, Object marker) {
            if ((mask & 8) != 0) {
                timestamp = System.currentTimeMillis();
            }
            if ((mask & 16) != 0) {
                uuid = java.util.UUID.randomUUID().toString();
            }
            // Runs after timestamp and uuid are filled in, since the sign covers them. The pairs
            // are in name order. For example, appId a and sequence 3 give "appId=a", "sequence=3",
            // then the timestamp and uuid pairs. A null sequence signs as "sequence=null".
            if ((mask & 32) != 0) {
                sign = SignatureKt.signFromConfigJson(finStoreConfig, "appId=" + appId, "sequence=" + sequence,
                        "timestamp=" + timestamp, "uuid=" + uuid);
            }
            return factory.reviewCall(finStoreConfig, appId, sequence, timestamp, uuid, sign);
        }
    }
}
