/*
 * Exposes the platform's process, payment password, user config, identity, pay-type list and
 * risk-check endpoints as static calls. A private Retrofit interface describes the endpoints. Each
 * public method takes its instance from ServiceCache and hands a Call, or an ApiRequest that
 * builds one, to RxUtils, which reports to the ApiCallback. The ApiRequest variants also override
 * onResult to copy response fields into the Session as user-state flags and values stored per
 * process id. startProcess yields the process id that the other calls take and stores that
 * process's keys under it.
 */
package com.norlatix.wallet.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ErrorHandleTask;
import com.norlatix.wallet.api.PayTypeListTask;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.api.RealNameTask;
import com.norlatix.wallet.api.RiskCheckTask;
import com.norlatix.wallet.api.UserStatusResult;
import com.norlatix.wallet.api.WalletUtils;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;
import com.xiaomi.jr.http.JsonResponseConverter;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class PlatformApiUtil {
    private static final String TAG = "PlatformApiUtil";

    private PlatformApiUtil() {
    }

    /**
     * Private, so these endpoints are reached only through the static methods below; ServiceCache
     * supplies the implementation.
     */
    private interface PlatformApiService {
        @FormUrlEncoded
        @Headers("Client-control:needCheckDevice")
        @POST("api/process/start")
        @JsonResponseConverter
        Call<ProcessInfo> startProcess(
                @Field("processType") String processType,
                @Field("findPaypassByBind") boolean findPaypassByBind,
                @Field("miref") String miref,
                @Field("parentProcessId") String parentProcessId);

        @FormUrlEncoded
        @POST("api/paypass/set")
        @JsonResponseConverter
        Call<NorlatixResponse> submitPaypass(@Field("processId") String processId,
                @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("api/user/config")
        @JsonResponseConverter
        Call<UserStatusResult> getUserConfig(@Field("fingerBindId") String fingerBindId);

        @FormUrlEncoded
        @POST("api/paypass/validate")
        @JsonResponseConverter
        Call<ErrorHandleTask> validatePaypass(
                @Field("processId") String processId, @FieldMap Map<String, Object> params);

        @GET("api/user/identity/info")
        @JsonResponseConverter
        Call<RealNameTask> getIdentityInfo(@Query("processId") String processId);

        @FormUrlEncoded
        @POST("api/bankcard/v2/list/fast/debit")
        @JsonResponseConverter
        Call<PayTypeListTask> fetchFastDebitList(@Field("processId") String processId,
                @Field("processType") String processType,
                @Field("isSupportBindCardInWithdraw") boolean isSupportBindCardInWithdraw,
                @Field("isTermPay") boolean isTermPay);

        @FormUrlEncoded
        @POST("api/risk/check")
        @JsonResponseConverter
        Call<RiskCheckTask> submitRiskCheck(
                @Field("processId") String processId,
                @Field("smsCaptcha") String smsCaptcha,
                @FieldMap Map<String, Object> params);


    }

    /**
     * With a null or empty pwd the params stay empty and only processId and captcha are sent.
     * Otherwise the password is encrypted for the process through
     * WalletUtils.buildEncryptedParams, and its map is merged into the form fields.
     */
    public static void checkRisk(Session session, String processId, String pwd, String captcha,
            ApiCallback<RiskCheckTask> callback) {
        WalletLogger.debug(TAG, "start check risk");
        Params encryptedParams = new Params();
        if (!TextUtils.isEmpty(pwd)) {
            encryptedParams = WalletUtils.buildEncryptedParams(processId, pwd, session);
        }
        PlatformApiService service = ServiceCache.getInstance(PlatformApiService.class);
        // Retrofit skips a @Field whose value is null, so a null captcha leaves smsCaptcha out of
        // the request.
        Call<RiskCheckTask> call = service.submitRiskCheck(processId, captcha, encryptedParams.getMap());
        RxUtils.executeCall(call, callback);
    }

    public static void startProcess(
            Session session, final String processType, final String miref,
            final String parentProcessId,
            ApiCallback<ProcessInfo> callback) {

        // Uses an ApiRequest rather than a plain Call so that onResult can record the new process
        // in the session; createCall builds the request handed to RxUtils.
        RxUtils.executeFactory(new ApiRequest<ProcessInfo>() {
            @Override
            public @NonNull
            Call<ProcessInfo> createCall() {
                PlatformApiService service = ServiceCache.getInstance(PlatformApiService.class);
                return service.startProcess(
                        processType, ProcessInfo.isForgetPassProcess(processType), miref,
                        parentProcessId);
            }

            @Override
            public void onResult(ProcessInfo result) throws ServerException {
                // super.onResult is declared to throw ServerException; if it does, none of the
                // session writes below happen.
                super.onResult(result);

                // A missing or unsuccessful result leaves the session untouched.
                if (result == null || !result.isSuccess()) {
                    return;
                }

                session.getUserState().setPassSet(result.mIsPassSet);
                // Every value is keyed by result.mProcessId, so later calls must pass that same id
                // to reach the stored keys and process type.
                session.getStorage().putInProcess(result.mProcessId, "processType", result.mProcessType);
                session.getStorage().putInProcess(result.mProcessId, "pubKey", result.mPubKey);
                session.getStorage().putInProcess(result.mProcessId, "sm2PubKey", result.mSm2PubKey);
                session.getStorage().putInProcess(result.mProcessId, "encryptPriority", result.mEncryptPriority);
                // A null or empty serverRandom is not written at all.
                if (!TextUtils.isEmpty(result.mServerRandom)) {
                    session.getStorage().putInProcess(result.mProcessId, "serverRandom", result.mServerRandom);
                }
            }
        }, callback);
    }

    /**
     * Same as startProcess, with businessInfo sent as miref and an empty parentProcessId; Retrofit
     * sends an empty string as a field, unlike null.
     */
    public static void startDefaultProcess(
            Session session, final String processType, final String businessInfo,
            ApiCallback<ProcessInfo> callback) {

        startProcess(session, processType, businessInfo, "", callback);
    }

    /**
     * Unlike checkRisk, pwd is always encrypted, with no empty check, before being posted to the
     * password-set endpoint for processId.
     */
    public static void setPassword(
            Session session, String processId, String pwd,
            ApiCallback<NorlatixResponse> callback) {

        WalletLogger.debug(TAG, "start set pwd");
        Params encryptedParams = WalletUtils.buildEncryptedParams(processId, pwd, session);

        PlatformApiService service = ServiceCache.getInstance(PlatformApiService.class);
        Call<NorlatixResponse> call = service.submitPaypass(processId, encryptedParams.getMap());

        RxUtils.executeCall(call, callback);
    }

    public static void loadUserConfig(
            final Session session,
            ApiCallback<UserStatusResult> callback) {

        WalletLogger.debug(TAG, "start load user config");
        RxUtils.executeFactory(new ApiRequest<UserStatusResult>() {
            @Override
            public @NonNull
            Call<UserStatusResult> createCall() {
                // The token is read when the call is built. The user id goes in as the type
                // argument, and with no data provider the token is null, so fingerBindId is
                // omitted.
                String fingerprintToken = FingerprintProviders.getFingerprintToken(
                        session.getContext(), session.getUserId());
                PlatformApiService service = ServiceCache.getInstance(PlatformApiService.class);
                return service.getUserConfig(fingerprintToken);
            }

            @Override
            public void onResult(UserStatusResult result) throws ServerException {
                super.onResult(result);
                // Copies the four account flags from the response into the session's user state
                // and marks the config as loaded.
                session.getUserState().setPassSet(result.mIsPassSet);
                session.getUserState().setCardBind(result.mIsCardBind);
                session.getUserState().setVerified(result.mIsVerified);
                session.getUserState().setIdVerified(result.mIsIdVerified);
                session.getUserState().setConfigLoaded(true);
                // Also sets walletConfigUpdate in the groupGlobalSettings storage group each time
                // this handler completes.
                session.getStorage().put("groupGlobalSettings", "walletConfigUpdate", true);
            }
        }, callback);
    }

    /**
     * Encrypts pwd the same way as setPassword but posts to the validate endpoint, whose response
     * is an ErrorHandleTask.
     */
    public static void validatePassword(
            Session session, String processId, String pwd,
            ApiCallback<ErrorHandleTask> callback) {

        WalletLogger.debug(TAG, "start set pwd");
        Params encryptedParams = WalletUtils.buildEncryptedParams(processId, pwd, session);

        PlatformApiService service = ServiceCache.getInstance(PlatformApiService.class);
        Call<ErrorHandleTask> call = service
                .validatePaypass(processId, encryptedParams.getMap());
        RxUtils.executeCall(call, callback);
    }

    public static void loadIdentityInfo(
            final Session session, final String processId,
            ApiCallback<RealNameTask> callback) {

        WalletLogger.debug(TAG, "start check identity");
        RxUtils.executeFactory(new ApiRequest<RealNameTask>() {
            @Override
            public @NonNull
            Call<RealNameTask> createCall() {
                PlatformApiService service = ServiceCache.getInstance(PlatformApiService.class);
                return service.getIdentityInfo(processId);
            }

            @Override
            public void onResult(RealNameTask result) throws ServerException {
                super.onResult(result);

                // supportBankUrl is stored under processId only when a result arrived; a null
                // result stores nothing.
                if (result != null) {
                    session.getStorage().putInProcess(processId, "supportBankUrl", result.mSupportBankUrl);
                }
            }

        }, callback);
    }

    public static void loadFastDebitList(
            final String processId, String processType, boolean isTermPay,
            ApiCallback<PayTypeListTask> callback) {

        WalletLogger.debug(TAG, "start fetch paytype lis");
        RxUtils.executeFactory(new ApiRequest<PayTypeListTask>() {
            @Override
            public @NonNull
            Call<PayTypeListTask> createCall() {
                PlatformApiService service = ServiceCache.getInstance(PlatformApiService.class);
                // isSupportBindCardInWithdraw is derived from processType through
                // ProcessInfo.isWithdrawProcess instead of being passed in by the caller.
                return service.fetchFastDebitList(processId, processType,
                        ProcessInfo.isWithdrawProcess(processType), isTermPay);
            }

            @Override
            public void onResult(PayTypeListTask result) throws ServerException {
                super.onResult(result);
                // After the base handling, the result checks its own pay types against
                // processType.
                result.checkPayTypes(processType);
            }

        }, callback);
    }

}
