/*
 * Sends a verified fingerprint pass to the server and reports through two LiveData streams that
 * VerifyFpFragment observes: a progress flag, set true before the request and false once it ends,
 * and a VerifyResult. The user id is fixed at construction, so every call to onFpVerified reuses
 * it.
 */
package com.norlatix.authority.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norlatix.authority.api.FingerprintPassApi;
import com.norlatix.authority.data.VerifyResult;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;

import retrofit2.Call;

public class FpApiVerifyViewModel extends ViewModel {

    private static final String TAG = "FpApiVerifyViewModel";

    private final Context mContext;

    private final MutableLiveData<Boolean> mShowProgressData = new MutableLiveData<>();
    private final MutableLiveData<VerifyResult> mVerifyFpData = new MutableLiveData<>();

    private final String mUserId;

    public FpApiVerifyViewModel(Context context, String userId) {
        // Only the application context is kept, so this model, which can outlive its fragment,
        // holds no activity.
        mContext = context.getApplicationContext();
        mUserId = userId;
    }

    public MutableLiveData<Boolean> getShowProgressData() {
        return mShowProgressData;
    }

    public MutableLiveData<VerifyResult> getVerifyFpData() {
        return mVerifyFpData;
    }

    public void onFpVerified(String thpProcessId, String tradeId,
                             String fingerBindId, String fingerId, String fingerPayPass) {
        WalletLogger.debug(TAG, "on finger verified");
        // Raised before the request starts; both callbacks below clear it before they post the
        // result, so the dialog is gone when the fragment handles the outcome.
        mShowProgressData.setValue(true);
        Call<NorlatixResponse> call = ServiceCache.getInstance(FingerprintPassApi.class)
                .validateFingerprintPass(thpProcessId, tradeId, fingerBindId, fingerId, fingerPayPass, mUserId);
        RxUtils.executeCall(call, new ApiCallback<NorlatixResponse>(mContext) {
            @Override
            protected void handleError(int errCode, String errDesc, Throwable throwable) {
                super.handleError(errCode, errDesc, throwable);
                WalletLogger.debug(TAG, "verify fp failed errorCode : " + errCode
                        + " ; errorDesc : " + errDesc, throwable);
                mShowProgressData.setValue(false);
                // Transport or API errors become a failed VerifyResult carrying the callback's
                // code and description.
                mVerifyFpData.setValue(new VerifyResult(false, errCode, errDesc));
            }

            @Override
            protected void handleSuccess(NorlatixResponse result) {
                super.handleSuccess(result);
                WalletLogger.debug(TAG, "verify fp success");
                mShowProgressData.setValue(false);
                // Reaching handleSuccess does not mean the pass was accepted: the server's own
                // success flag, code and description are copied, so the fragment can still receive
                // a failure here.
                mVerifyFpData.setValue(new VerifyResult(
                        result.isSuccess(), result.getErrorCode(), result.getErrorDesc()));
            }
        });
    }
}
