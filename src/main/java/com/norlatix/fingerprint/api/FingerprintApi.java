package com.norlatix.fingerprint.api;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.fingerprint.common.FingerprintConstants;

import l.x.e_2;
import l.x.o;

/**
 * Each call is a form-encoded POST to a path relative to the API base. The field names must match
 * the keys in FingerprintConstants.
 */
public interface FingerprintApi {
    @e_2
    @o(FingerprintConstants.REG_API)
    l.c_2<NorlatixResponse> registerFingerprint(@l.x.c_2("processId") String processId,
            @l.x.c_2("oaid") String oaid,
            @l.x.c_2(FingerprintConstants.FIELD_DEVICE_MODEL) String deviceModel,
            @l.x.c_2(FingerprintConstants.FIELD_FINGER_DEVICE_INFO) String fingerDeviceInfo);

    @e_2
    @o(FingerprintConstants.BIND_API)
    l.c_2<FingerBindResponse> bindFingerprint(@l.x.c_2("processId") String processId,
            @l.x.c_2("oaid") String oaid,
            @l.x.c_2(FingerprintConstants.FIELD_FINGER_DEVICE_INFO) String fingerDeviceInfo,
            @l.x.c_2("entrance") String entrance);

    @e_2
    @o(FingerprintConstants.VALIDATE_API)
    l.c_2<FingerValidateResponse> validateFingerprint(@l.x.c_2("processId") String processId,
            @l.x.c_2(FingerprintConstants.FIELD_FINGER_BIND_ID) String fingerBindId,
            @l.x.c_2(FingerprintConstants.FIELD_FINGER_SET) String fingerSet,
            @l.x.c_2("tradeId") String tradeId, @l.x.c_2("validateType") String validateType);
}
