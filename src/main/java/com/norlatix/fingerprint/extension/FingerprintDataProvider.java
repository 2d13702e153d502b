/*
 * Fingerprint data provider for the wallet platform that hands local state queries to the common
 * FingerprintUtils and the server check to FingerprintApi. checkIdentity first requires
 * passwordless payment to be enabled for the user. It then sends the stored bind id, the device
 * fingerprint set, the signature and a process type read from session storage in one blocking
 * request.
 */
package com.norlatix.fingerprint.extension;

import android.content.Context;

import com.norlatix.common.data.Session;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.util.AppUtils;
import com.norlatix.fingerprint.api.FingerprintApi;
import com.norlatix.fingerprint.api.FingerValidateResponse;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.extension.fingerprint.IFingerprintDataProvider;

import plugin.extension.annotation.Extension;

@Extension(extensionPoint = "com.norlatix.wallet.platform.fingerprint_provider",
        id = "entry.fingerprintData")
public class FingerprintDataProvider implements IFingerprintDataProvider {

    @Override
    public boolean checkIdentity(Session session, String processId, String sign) {
        // The request below runs synchronously through execute(), so this must be called off the
        // main thread.
        AppUtils.assertNotMainThread();

        if (!isEnabledFor(session.getContext(), session.getUserId())) {
            return false;
        }

        String fingerprintSet = FingerprintUtils.getFingerprintSet(session.getContext());
        String bindId = FingerprintUtils.getBindId(session.getContext(), session.getUserId());
        FingerValidateResponse response = null;

        // Any exception, including a network failure, leaves response null, as does a null body,
        // and both cases return false.
        try {
            response = ServiceCache.getInstance(FingerprintApi.class).validateFingerprint(processId, bindId, fingerprintSet, sign,
                    mapProcessType(session, processId)).execute().body();
        } catch (Exception e) {
            // ignored
        }

        return response != null && response.isFingerBindIdValid();
    }

    @Override
    public String getFingerprintToken(Context context, String userId) {
        return FingerprintUtils.getBindId(context, userId);
    }

    @Override
    public void setEnabledFor(Context context, String userId) {
        FingerprintUtils.setPasswordlessPaymentEnabled(context, userId, true);
    }

    @Override
    public boolean hasFingerprintEnrolled(Context context) {
        return FingerprintUtils.isHardwareDetected(context);
    }

    @Override
    public boolean isEnabledFor(Context context, String userId) {
        return FingerprintUtils.isPasswordlessPaymentActive(context, userId);
    }

    @Override
    public int getFingerprintStatus(Context context) {
        // The status reported here is the int returned by FingerprintUtils.removeAllKeys.
        return FingerprintUtils.removeAllKeys(context);
    }

    /**
     * Reads the process type stored under this process id and maps it to the label sent to the
     * server. An unknown or absent type maps to the empty string; for example, a recharge process
     * yields RECHARGE.
     */
    private String mapProcessType(Session session, String processId) {
        String processType = session.getStorage().getString(processId, "processType");

        if (ProcessInfo.isPayProcess(processType)) {
            return "PAY";
        } else if (ProcessInfo.isRechargeProcess(processType)) {
            return "RECHARGE";
        } else if (ProcessInfo.isWithdrawProcess(processType)) {
            return "WITHDRAW";
        } else if (ProcessInfo.isTransferProcess(processType)) {
            return "TRANSFER";
        }

        return "";
    }

}
