/*
 * Drives the face authentication steps as network calls to the certify host: fetching a process
 * id, fetching a route, authorizing, submitting a face image or video, and sending analytics. Most
 * steps read what they need from the FaceSession singleton, run a call through RxUtils, and report
 * back through one FaceContract.View callback, usually with status 200 on success or the error
 * code on failure. Only the two verify steps build their calls lazily inside an ApiRequest, where
 * a header value is RSA-encrypted with a key from FaceConstants.
 */
package com.norlatix.facelive.ui2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.data.HostManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.facelive.api.FaceApi;
import com.norlatix.facelive.crypto.CryptoHelper;
import com.norlatix.facelive.crypto.RsaUtils;
import com.norlatix.facelive.config.FaceConstants;
import com.norlatix.facelive.config.FaceSession;
import com.norlatix.facelive.model.EidResult;
import com.norlatix.facelive.model.ProcessIdResult;
import com.norlatix.facelive.model.RouteResult;
import com.norlatix.facelive.model.VerifyResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PublicKey;

/**
 * Extends BasePresenter typed to FaceContract.View, and the getView() and getContext() used below
 * come from that base class.
 */
public class FaceAuthPresenter extends BasePresenter<FaceContract.View>
        implements FaceContract.Presenter{
    private static final String TAG = "";

    public FaceAuthPresenter() {
        super(FaceContract.View.class);
    }

    /**
     * The five request methods only delegate to private helpers that build and run the calls,
     * while sendAnalytics does its work inline.
     */
    @Override
    public void startFaceAuth(String operationType) {
        requestFaceAuthor(operationType);
    }

    @Override
    public void verifyFaceV2(String image, String imageEnv, String sign) {
        doRequestV2(image,imageEnv,sign);
    }

    @Override
    public void verifyFaceEid(String video, String imageEnv, String sign) {
        doRequestEid(video,imageEnv,sign);
    }

    @Override
    public void requestRoute(String partnerId) {
        fetchRoute(partnerId);
    }

    @Override
    public void requestProcessId(String partnerOrderId, String idCardNumber,
                                 String realName, String phoneNumber) {
        fetchProcessId(partnerOrderId, idCardNumber, realName, phoneNumber);
    }

    /**
     * Adds webpagetype and webpageVer to the caller's detection JSON and posts it to the analytics
     * endpoint.
     */
    @Override
    public void sendAnalytics(String detect) {
        WalletLogger.debug(TAG,"sendAnalytics called");
        JSONObject jsonObject = null;
        try {
            // A cheap check before parsing: null, empty text, or text not starting with a brace,
            // such as a JSON array or text with leading whitespace, returns without any request.
            if (TextUtils.isEmpty(detect) || !detect.startsWith("{")) {
                WalletLogger.debug(TAG,"info illegal");
                return;
            }
            jsonObject = new JSONObject(detect);
            jsonObject.put("webpagetype","SDK");
            jsonObject.put("webpageVer", "1.0");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // malformed JSON leaves nothing to send
        if (jsonObject == null) {
            return;
        }

        // Fire and forget: only success is overridden and it just logs, so errors are left to
        // ApiCallback's base handler and the view is never told.
        RxUtils.executeCall(
                ServiceCache.getInstance(FaceApi.class, HostManager.getCertifyHost())
                        .doDot(jsonObject.toString()),
                new ApiCallback<NorlatixResponse>(getContext()) {
                    @Override
                    protected void handleSuccess(NorlatixResponse result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG,"sendAnalytics--response");
                    }
                }
        );
    }

    /**
     * Asks the certify host for permission with the user's order, id card, name and phone, plus a
     * fixed "1". No FaceSession state is read or written here, and the returned process id reaches
     * only the view, through onStepResult.
     */
    private void fetchProcessId(String partnerOrderId,String idCardNumber,
                                String realName, String phoneNumber) {
        WalletLogger.debug(TAG,"requestProcessId called");
        RxUtils.executeCall(
                ServiceCache.getInstance(FaceApi.class, HostManager.getCertifyHost()).getPermission(
                        partnerOrderId,
                        idCardNumber,
                        realName,
                        phoneNumber,
                        "1"),
                new ApiCallback<ProcessIdResult>(getContext()){
                    @Override
                    protected void handleSuccess(ProcessIdResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG,"requestProcessId--Success");
                        // Success status is the literal 200, and the string slot carries the
                        // process id.
                        getView().onStepResult(
                                200,result.mProcessId);
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable throwable) {
                        super.handleError(code, message, throwable);
                        WalletLogger.error(TAG,"requestProcessId--"+code+":"+message);
                        // On failure the same callback gets the error code and message, so the
                        // view must check status before treating the string as a process id.
                        getView().onStepResult(code,message);
                    }
                }
        );
    }

    /**
     * Requests the data source for a partner. The process id is whatever FaceSession holds when
     * this method runs, so it has to be stored there first.
     */
    private void fetchRoute(String partnerId) {
        WalletLogger.debug(TAG,"requestRoute called");
        String proId = FaceSession.getInstance().getProcessId();
        RxUtils.executeCall(
                ServiceCache.getInstance(FaceApi.class,HostManager.getCertifyHost())
                        .getRoute(partnerId,proId,"1"),
                new ApiCallback<RouteResult>(getContext()) {
                    @Override
                    protected void handleSuccess(RouteResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG,"requestRoute--Success");
                        getView().onDataSourceResult(
                                200,result.mDataSource);
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable throwable) {
                        super.handleError(code, message, throwable);
                        WalletLogger.error(TAG,"requestRoute--"+code +":"+message);
                        // Failures go to onStepResult rather than onDataSourceResult, so the view
                        // sees route errors on the same callback as process id results.
                        getView().onStepResult(code,message);
                    }
                }
        );
    }

    /**
     * Authorizes the eID step for the given operation type, sending the stored process id and
     * carrier sn from FaceSession with a fixed "1". Both outcomes reach onAuthResult with empty
     * url and flag strings.
     */
    private void requestFaceAuthor(String operationType) {
        WalletLogger.debug(TAG,"requestFaceAuthor called："+operationType);
        String proId = FaceSession.getInstance().getProcessId();
        RxUtils.executeCall(
                ServiceCache.getInstance(FaceApi.class, HostManager.getCertifyHost())
                    .authorizeEid(
                            proId,
                            "1",
                            FaceSession.getInstance().getCarrierSn(),
                            operationType),
                new ApiCallback<NorlatixResponse>(getContext()){
                    @Override
                    protected void handleError(int code, String message, Throwable throwable) {
                        super.handleError(code, message, throwable);
                        WalletLogger.error(TAG,"requestFaceAuthor--"+code+":"+message);
                        getView().onAuthResult(
                                code,message,"","","");
                    }

                    @Override
                    protected void handleSuccess(NorlatixResponse result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG,"requestFaceAuthor--Success");
                        // Unlike the other steps, success does not force status 200: it passes the
                        // response's own error code and description, so the view decides from that
                        // code.
                        getView().onAuthResult(result.getErrorCode(),result.getErrorDesc(),
                                "","","");
                    }
                }
        );
    }

    /**
     * Submits a face image for comparison with the stored real name and id card number, sending
     * sign as the delta field. The call is built in ApiRequest.createCall, so session values are
     * read when createCall runs, not when verifyFaceV2 is invoked.
     */
    private void doRequestV2(String image, String imageEnv, String sign) {
        WalletLogger.debug(TAG,"doRequest_V2 called");
        RxUtils.executeFactory(
                new ApiRequest<VerifyResult>() {
                    @NonNull
                    @Override
                    public retrofit2.Call<VerifyResult> createCall() throws PaymentException {
                        String processId = FaceSession.getInstance().getProcessId();
                        String token = FaceSession.getInstance().getToken();
                        String timeStamp = FaceSession.getInstance().getTimeStamp();
                        String realName = FaceSession.getInstance().getRealName();
                        String idcardNo = FaceSession.getInstance().getCardNo();
                        // The session timestamp is used twice: RSA-encrypted under the primary key
                        // as a header, and as the third argument to CryptoHelper.encrypt for the
                        // name and card number. If the key fails to parse, headerTimeStamp is null
                        // instead of an exception being thrown here.
                        PublicKey key = RsaUtils.parsePublicKey(FaceConstants.RSA_KEY_PRIMARY);
                        String headerTimeStamp = RsaUtils.encrypt(key,timeStamp);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("threshold", "4");
                            jsonObject.put("delta", sign);
                            jsonObject.put("imageEnv", imageEnv);
                            jsonObject.put("cardType", "1");
                            jsonObject.put("image", image);
                            jsonObject.put("realName",CryptoHelper.encrypt(
                                    "",realName,timeStamp));
                            jsonObject.put("cardNo", CryptoHelper.encrypt(
                                    "",idcardNo,timeStamp));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return ServiceCache.getInstance(
                                FaceApi.class, HostManager.getCertifyHost()).commitFace(
                                        processId,
                                        token,
                                        "1",
                                        jsonObject.toString(),
                                headerTimeStamp);
                    }
                },
                new ApiCallback<VerifyResult>(getContext()){
                    @Override
                    protected void handleSuccess(VerifyResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG,"doRequest_V2--Success");
                        // Success forwards the pass flag as the data argument and the detail as
                        // the message, while failure sends an empty data string and the error
                        // message.
                        getView().onVerifyResult(200,
                                result.mPass,result.mResultDetail);
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable throwable) {
                        super.handleError(code, message, throwable);
                        WalletLogger.error(TAG,"doRequest_V2--"+code+":"+message);
                        getView().onVerifyResult(code,"",message);
                    }
                }
        );
    }

    /**
     * Submits the liveness video to bind identity, with the partner id RSA-encrypted under the
     * secondary key as a header. Success reports 200 with empty strings, and failures can carry
     * the carrier page url and flags from the response body.
     */
    private void doRequestEid(String video, String imageEnv, String delta) {
        WalletLogger.debug(TAG,"doRequest_eID called");
        // Read eagerly, unlike the partner id, which createCall reads later, so a process id
        // changed in between does not reach this request.
        String proId = FaceSession.getInstance().getProcessId();
        RxUtils.executeFactory(
                new ApiRequest<EidResult>() {
                    @NonNull
                    @Override
                    public retrofit2.Call<EidResult> createCall() throws PaymentException {
                        PublicKey key = RsaUtils.parsePublicKey(
                                FaceConstants.RSA_KEY_SECONDARY);
                        String headerPartnerOrderId = RsaUtils.encrypt(
                                key,FaceSession.getInstance().getPartnerId());
                        return ServiceCache.getInstance(
                                FaceApi.class, HostManager.getCertifyHost()).bindIdentity(
                                        proId,
                                        video,
                                        "0",
                                        "1",
                                        "4",
                                        delta,
                                        imageEnv,
                                        headerPartnerOrderId);
                    }
                },
                new ApiCallback<EidResult>(getContext()) {
                    @Override
                    protected void handleSuccess(EidResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG,"doRequest_eID--Success");
                        getView().onAuthResult(
                                200,"","","","");
                    }

                    @Override
                    protected boolean handleError(int code, String message, Throwable throwable, EidResult result) {
                        WalletLogger.error(TAG,"doRequest_eID--boolean--"+code+":"+message);
                        getView().onAuthResult(
                                code,message,result.mUrl,
                                result.mIsXiaomiMobile,result.mXiaomiCarrierSn);

                        return true;
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable throwable) {
                        super.handleError(code, message, throwable);
                        WalletLogger.error(TAG,"doRequest_eID--void--"+code+":"+message);
                        getView().onAuthResult(
                                code,message,"","","");
                    }
                }
        );
    }
}
