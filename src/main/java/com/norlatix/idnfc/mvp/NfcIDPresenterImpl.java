package com.norlatix.idnfc.mvp;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.HostManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.eid.api.EidApi;
import com.norlatix.eid.data.EidData;
import com.norlatix.idnfc.data.NfcSessionStore;

import android.text.TextUtils;

/**
 * Opens the eID process for the carrier the caller passed in, then sends the data that the NFC
 * reader took from the ID card; results go back to the view.
 */
public class NfcIDPresenterImpl extends BasePresenter<NfcIDContract.NfcIDView>
        implements NfcIDContract.NfcIDPresenter {

    private static final String TAG = "NfcIDPresenterImpl";
    // ApiCallback reports a request that never reached the server with this code.
    private static final int ERROR_NETWORK = 1;

    public NfcIDPresenterImpl() {
        super(NfcIDContract.NfcIDView.class);
    }

    private EidApi api() {
        return ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost());
    }

    @Override
    public void startProcess() {
        NfcSessionStore store = NfcSessionStore.getInstance();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        RxUtils.executeCall(api().getQrCode(timeStamp, store.getCarrierSn(), timeStamp),
                new ResultCallback() {
                    @Override
                    protected void handleSuccess(EidData data) {
                        super.handleSuccess(data);
                        // A process id from the server replaces the one the caller passed in.
                        if (data != null && !TextUtils.isEmpty(data.mProcessId)) {
                            store.setProcessId(data.mProcessId);
                        }
                        WalletLogger.debug(TAG, "startProcess success");
                    }
                });
    }

    @Override
    public void handleCardData() {
        NfcSessionStore store = NfcSessionStore.getInstance();
        RxUtils.executeCall(api().openStep1(store.getProcessId(), store.getCardData()),
                new ResultCallback() {
                    @Override
                    protected void handleSuccess(EidData data) {
                        super.handleSuccess(data);
                        getView().gotoResult();
                    }
                });
    }

    @Override
    public void sendAnalytics(String dotJson) {
        // Only a JSON object is sent; the result is only logged.
        if (TextUtils.isEmpty(dotJson) || !dotJson.startsWith("{")) {
            return;
        }
        RxUtils.executeCall(api().doDot(dotJson), new ApiCallback<NorlatixResponse>(getContext()) {
            @Override
            protected void handleSuccess(NorlatixResponse response) {
                super.handleSuccess(response);
                WalletLogger.debug(TAG, "sendAnalytics sent");
            }
        });
    }

    private class ResultCallback extends ApiCallback<EidData> {
        ResultCallback() {
            super(getContext());
        }

        @Override
        protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
            super.handleError(errorCode, errorDesc, throwable);
            WalletLogger.warn(TAG, "request failed " + errorCode + ":" + errorDesc);
            if (errorCode == ERROR_NETWORK) {
                getView().onReload(errorDesc);
            } else {
                getView().onError(errorCode, errorDesc, null);
            }
        }
    }
}
