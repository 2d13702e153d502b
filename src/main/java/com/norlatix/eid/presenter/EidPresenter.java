/*
 * Runs the eID server calls and reports each outcome to the bound view. Each request builds an
 * EidApi service for the certify host, runs it through RxUtils.executeCall and, in its callback,
 * calls gotoResult with a TYPE_ tag from Eid_Configure, SUCCESS or the error code, and response
 * data on some successes. Values shared between calls live on the object from
 * EidInstance.getInstance: getQrCode can store a process id there on error, and the open, token
 * and revoke requests read it. sendAnalytics posts a report and never calls the view.
 */
package com.norlatix.eid.presenter;

import android.text.TextUtils;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.HostManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.eid.api.EidApi;
import com.norlatix.eid.common.EidInstance;
import com.norlatix.eid.common.Eid_Configure;
import com.norlatix.eid.data.EidData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EidPresenter extends BasePresenter<EidContract.EidView> implements EidContract.Presenter {

    private static final String TAG = "EidPresenter";

    public EidPresenter() {
        super(EidContract.EidView.class);
    }

    @Override
    public void getQrCode() {
        WalletLogger.debug(TAG, "getQrCode called");
        // Milliseconds since the epoch as a decimal string, thirteen digits for current clock
        // values.
        String timeStamp = System.currentTimeMillis() + "";
        String rooTuid = EidInstance.getInstance(getContext()).getCarrierSn();
        // Formatted in the device's default time zone and locale, giving the fourteen-digit form
        // set by DATA_FORMAT.
        String dateString = new SimpleDateFormat(Eid_Configure.DATA_FORMAT).format(Calendar.getInstance().getTime());
        RxUtils.executeCall(ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).getQrCode(timeStamp, rooTuid, dateString), new ApiCallback<EidData>(getContext()) {
            @Override
            protected void handleSuccess(EidData responseData) {
                super.handleSuccess(responseData);
                WalletLogger.debug(TAG, "getQrCode--success");
                getView().gotoResult(Eid_Configure.TYPE_GET_QR_CODE, Eid_Configure.SUCCESS, responseData);
            }

            // This overload also receives the parsed error response, which is where the process id
            // for EID_NOT_FOUND is read from.
            @Override
            protected boolean handleError(int errorCode, String errorDesc, Throwable throwable, EidData responseData) {
                WalletLogger.warn(TAG, "getQrCode--boolean--" + errorCode + ":" + errorDesc);
                // Only EID_NOT_FOUND (200001) replaces the stored process id; any other code
                // leaves it as it was.
                if (errorCode == Eid_Configure.EID_NOT_FOUND) {
                    // keep the process id delivered with this error
                    EidInstance.getInstance(EidPresenter.this.getContext()).setProcessId(responseData.mProcessId);
                }
                // Failures pass null data, so the view must look only at the status here.
                getView().gotoResult(Eid_Configure.TYPE_GET_QR_CODE, errorCode, null);
                return true;
            }

            // The overload without a response body calls the base handling first, then reports the
            // same type with null data.
            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                super.handleError(errorCode, errorDesc, throwable);
                WalletLogger.warn(TAG,"getQrCode--void--" + errorCode + ":" + errorDesc);
                getView().gotoResult(Eid_Configure.TYPE_GET_QR_CODE, errorCode, null);
            }
        });
    }

    @Override
    public void openStep1(String ph1Packet) {
        WalletLogger.debug(TAG, "openStep1 called");
        // Read at call time from the shared instance, so it reflects whatever process id was
        // stored last.
        String processId = EidInstance.getInstance(getContext()).getProcessId();
        RxUtils.executeCall(ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).openStep1(processId, ph1Packet), new ApiCallback<EidData>(getContext()) {
            @Override
            protected void handleSuccess(EidData mData) {
                super.handleSuccess(mData);
                WalletLogger.debug(TAG, "openStep1--success");
                // Step 1 hands the view the whole response, so fields such as mCertCmd reach it
                // when the server includes them.
                getView().gotoResult(Eid_Configure.TYPE_OPEN_STEP_1, Eid_Configure.SUCCESS, mData);
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                super.handleError(errorCode, errorDesc, throwable);
                WalletLogger.warn(TAG,"openStep1--" + errorCode + ":" + errorDesc);
                getView().gotoResult(Eid_Configure.TYPE_OPEN_STEP_1, errorCode, null);
            }
        });
    }

    @Override
    public void openStep2(String ph2Packet) {
        WalletLogger.debug(TAG, "openStep2 called");
        String processId = EidInstance.getInstance(getContext()).getProcessId();
        // Step 2 also sends the carrier serial and the idcarrier value, both read from the same
        // shared instance.
        String carrierSn = EidInstance.getInstance(getContext()).getCarrierSn();
        String idCarrier = EidInstance.getInstance(getContext()).geteIDcarrier();
        RxUtils.executeCall(ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).openStep2(processId, ph2Packet, idCarrier, carrierSn), new ApiCallback<EidData>(getContext()) {
            @Override
            protected void handleSuccess(EidData mData) {
                super.handleSuccess(mData);
                WalletLogger.debug(TAG, "openStep2--success");
                // Unlike step 1, success here carries no data; the view learns only the status.
                getView().gotoResult(Eid_Configure.TYPE_OPEN_STEP_2, Eid_Configure.SUCCESS, null);
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                super.handleError(errorCode, errorDesc, throwable);
                WalletLogger.warn(TAG,"openStep2--" + errorCode + ":" + errorDesc);
                getView().gotoResult(Eid_Configure.TYPE_OPEN_STEP_2, errorCode, null);
            }
        });
    }

    @Override
    public void queryToken() {
        WalletLogger.debug(TAG, "queryToken called");
        String processId = EidInstance.getInstance(getContext()).getProcessId();
        RxUtils.executeCall(ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).queryToken(processId), new ApiCallback<EidData>(getContext()) {
            @Override
            protected void handleSuccess(EidData mData) {
                super.handleSuccess(mData);
                WalletLogger.debug(TAG, "queryToken--success");
                // The token response is passed on whole; mAccessToken is null if the server omits
                // accessToken.
                getView().gotoResult(Eid_Configure.TYPE_GET_TOKEN, Eid_Configure.SUCCESS, mData);
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                super.handleError(errorCode, errorDesc, throwable);
                WalletLogger.warn(TAG,"queryToken--" + errorCode + ":" + errorDesc);
                getView().gotoResult(Eid_Configure.TYPE_GET_TOKEN, errorCode, null);
            }
        });
    }

    @Override
    public void revokeEID() {
        WalletLogger.debug(TAG, "revokeEID called");
        String mProcessId = EidInstance.getInstance(getContext()).getProcessId();
        String mMiCarr = EidInstance.getInstance(getContext()).getXiaomiCarrierSn();
        String mLoginType = null;
        // TextUtils.isEmpty is true for null and "", so an absent first serial falls back to
        // getCarrierSn with a null login type, while a present one is sent with login type "1".
        if (TextUtils.isEmpty(mMiCarr)) {
            mMiCarr = EidInstance.getInstance(getContext()).getCarrierSn();
        } else {
            mLoginType = Eid_Configure.IS_OTHERXIAOMI;
        }
        RxUtils.executeCall(ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).revokeEid(mProcessId, mMiCarr, mLoginType), new ApiCallback<EidData>(getContext()) {
            @Override
            protected void handleSuccess(EidData mData) {
                super.handleSuccess(mData);
                WalletLogger.debug(TAG, "revokeEID--success");
                // Revocation success also reports null data.
                getView().gotoResult(Eid_Configure.TYPE_EID_REVOKE, Eid_Configure.SUCCESS, null);
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                super.handleError(errorCode, errorDesc, throwable);
                WalletLogger.warn(TAG,"revokeEID--" + errorCode + ":" + errorDesc);
                getView().gotoResult(Eid_Configure.TYPE_EID_REVOKE, errorCode, null);
            }
        });
    }

    @Override
    public void sendAnalytics(String info) {
        WalletLogger.debug(TAG, "sendAnalytics called");
        // Stays null when the input is rejected or fails to parse, which the check below uses to
        // skip the request.
        JSONObject analytics = null;
        try {
            // Input must be non-empty and have "{" as its very first character; " {...}" with a
            // leading space is rejected.
            if (TextUtils.isEmpty(info) || !info.startsWith("{")) {
                WalletLogger.warn(TAG, "info illegal");
                return;
            }
            // A malformed body such as "{a" throws JSONException, which is only printed, leaving
            // analytics null.
            analytics = new JSONObject(info);
            // put replaces any existing value under the same key, so these two fields always
            // override what the caller sent.
            analytics.put("webpagetype", "SDK");
            analytics.put("webpageVer", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (analytics == null) {
            return;
        }
        // Only success is overridden: failures get ApiCallback's default handling and nothing
        // reaches the view.
        RxUtils.executeCall(ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).doDot(analytics.toString()), new ApiCallback<NorlatixResponse>(getContext()) {
            @Override
            protected void handleSuccess(NorlatixResponse response) {
                super.handleSuccess(response);
                WalletLogger.debug(TAG, "sendAnalytics--response");
            }
        });
    }
}
