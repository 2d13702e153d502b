package com.syvonix.lib.applet.rest.api;

import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.EncryptInfo;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.sign.api.ApiCallFactory;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * The store's framework call: the latest framework package (basic pack) for an organisation and
 * this SDK version. The store config JSON header names the store, as in ApiCallFactory.
 */
public interface RequestSigner {

    @GET("runtime/latest-basic-pack")
    Call<ApiResponse<FrameworkInfo>> getLatestBasicPack(@Header(ApiCallFactory.STORE_CONFIG) String finStoreConfig,
            @Query("appId") String appId, @Query("organId") String organId, @Query("frameworkVersion") String frameworkVersion,
            @Query("sdkVersion") String sdkVersion, @Query("timestamp") long timestamp, @Query("uuid") String uuid,
            @Query("sign") String sign);

    /** The same, answered encrypted with the request's uuid inside. */
    @GET("runtime/latest-basic-pack")
    Call<ApiResponse<EncryptInfo<FrameworkInfo>>> getLatestBasicPackEncrypted(@Header(ApiCallFactory.STORE_CONFIG) String finStoreConfig,
            @Query("appId") String appId, @Query("organId") String organId, @Query("frameworkVersion") String frameworkVersion,
            @Query("sdkVersion") String sdkVersion, @Query("timestamp") long timestamp, @Query("uuid") String uuid,
            @Query("sign") String sign);

    /** The calls with their defaults: bit 3 framework version, 5 timestamp (now), 6 uuid, 7 sign. */
    final class DefaultImpls {

        private DefaultImpls() {
        }

        /**
         * Bit n of mask stands for parameter n, counting finStoreConfig as 0. For example, mask 40
         * (8 + 32) drops frameworkVersion and sends the current time in place of the given
         * timestamp.
         */
        public static Call<ApiResponse<FrameworkInfo>> getLatestBasicPack(RequestSigner signer, String finStoreConfig, String appId,
                String organId, String frameworkVersion, String sdkVersion, long timestamp, String uuid, String sign, int mask, Object marker) {
            // A set bit replaces the caller's value. frameworkVersion, uuid and sign become null,
            // which leaves them out of the query. timestamp becomes System.currentTimeMillis().
            return signer.getLatestBasicPack(finStoreConfig, appId, organId, (mask & 8) != 0 ? null : frameworkVersion, sdkVersion,
                    (mask & 32) != 0 ? System.currentTimeMillis() : timestamp, (mask & 64) != 0 ? null : uuid, (mask & 128) != 0 ? null : sign);
        }

        public static Call<ApiResponse<EncryptInfo<FrameworkInfo>>> getLatestBasicPackEncrypted(RequestSigner signer, String finStoreConfig,
                String appId, String organId, String frameworkVersion, String sdkVersion, long timestamp, String uuid, String sign, int mask,
                Object marker) {
            // Same mask rules as getLatestBasicPack.
            return signer.getLatestBasicPackEncrypted(finStoreConfig, appId, organId, (mask & 8) != 0 ? null : frameworkVersion, sdkVersion,
                    (mask & 32) != 0 ? System.currentTimeMillis() : timestamp, (mask & 64) != 0 ? null : uuid, (mask & 128) != 0 ? null : sign);
        }
    }
}
