/*
 * Retrofit interface for the three fingerprint endpoints. Each call is a form-encoded POST to a
 * path relative to the client's base URL.
 */
package com.norlatix.fingerprint.api;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.fingerprint.common.FingerprintConstants;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FingerprintApi {
    /**
     * Registers the device's fingerprint details for a process, sending the device model and the
     * sensor info. It only returns the common response.
     */
    @FormUrlEncoded
    @POST(FingerprintConstants.REG_API)
    retrofit2.Call<NorlatixResponse> registerFingerprint(@retrofit2.http.Field("processId") String processId,
            @retrofit2.http.Field("oaid") String oaid,
            @retrofit2.http.Field(FingerprintConstants.FIELD_DEVICE_MODEL) String deviceModel,
            @retrofit2.http.Field(FingerprintConstants.FIELD_FINGER_DEVICE_INFO) String fingerDeviceInfo);

    /**
     * Binds a fingerprint for the given entrance. The reply carries the bind id that later
     * validation requests send back.
     */
    @FormUrlEncoded
    @POST(FingerprintConstants.BIND_API)
    retrofit2.Call<FingerBindResponse> bindFingerprint(@retrofit2.http.Field("processId") String processId,
            @retrofit2.http.Field("oaid") String oaid,
            @retrofit2.http.Field(FingerprintConstants.FIELD_FINGER_DEVICE_INFO) String fingerDeviceInfo,
            @retrofit2.http.Field("entrance") String entrance);

    /**
     * Checks a bind id together with the current fingerprint set for a trade. The reply only
     * reports whether the bind id is still valid.
     */
    @FormUrlEncoded
    @POST(FingerprintConstants.VALIDATE_API)
    retrofit2.Call<FingerValidateResponse> validateFingerprint(@retrofit2.http.Field("processId") String processId,
            @retrofit2.http.Field(FingerprintConstants.FIELD_FINGER_BIND_ID) String fingerBindId,
            @retrofit2.http.Field(FingerprintConstants.FIELD_FINGER_SET) String fingerSet,
            @retrofit2.http.Field("tradeId") String tradeId, @retrofit2.http.Field("validateType") String validateType);
}
