/*
 * Carries out identity verification against the remote service through CertApi, using the shared
 * HTTP client. The calls are meant to run in order: detectLiveness picks a provider and license,
 * fetchBizToken obtains a token, and startVerification submits the captured data. Every request
 * blocks on execute(), so these methods must run off the main thread. Failures are caught,
 * reported to tracking or printed, and returned as result objects left at their defaults.
 */
package com.xiaomi.jr.loanverification;

import android.content.Context;

import com.xiaomi.jr.StatisticsTracker;
import com.xiaomi.jr.antifraud.AntiFraudInitializer;
import com.xiaomi.jr.antifraud.por.PorDataCollector;
import com.xiaomi.jr.http.ClientConfigurer;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.verification.RouteResult;
import com.xiaomi.jr.verification.VerificationConfig;
import com.xiaomi.jr.verification.VerificationProvider;
import com.xiaomi.jr.verification.model.VerifyRequest;
import com.xiaomi.jr.verification.result.VerifyResult;
import com.xiaomi.jr.verification.params.VerifyParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class LoanVerificationProvider implements VerificationProvider<VerifyResult> {

    /**
     * Returned by fetchRemainingTimes whenever the remaining count cannot be read.
     */
    private static final int FAILURE_CODE = -1;
    /**
     * Server status that marks a passed verification. It only decides which statistics event
     * startVerification records.
     */
    private static final int SUCCESS_CODE = 2003;

    /**
     * Kept for the provider's lifetime. It is used to collect device data and to record events.
     */
    private Context context;
    private CertApi api;

    public LoanVerificationProvider(Context context) {
        this.context = context;

        ClientConfigurer clientHolder = ClientHolder.getClient();
        api = clientHolder.create(CertApi.class);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public RouteResult detectLiveness(boolean isLiveDetection) {
        RouteResult routeResult = new RouteResult();

        StringBuilder error;
        // Up to three attempts with no delay between them. Every failed attempt sends its own
        // report, with retryCount 0, 1 or 2.
        for (int i = 0; i < 3; i++) {
            // Recreated on each attempt so that a report describes only that attempt.
            error = new StringBuilder();
            try {
                long time = System.currentTimeMillis();

                Response<ApiResponse<LivenessConfig>> response = api
                        .fetchLivenessConfig(VerificationConfig.getSupportedProviders(), isLiveDetection).execute();
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess()) {
                    LivenessConfig config = response.body().getValue();
                    routeResult.dataSource = config.faceProvider;
                    routeResult.params.put("license", config.license);

                    // For example, a call taking 6200 ms gives delta 6200, which is above 5000, so
                    // a slow event is tracked but the result is still returned.
                    long delta = System.currentTimeMillis() - time;
                    final long THRESHOLD = 5000L;
                    if (delta > THRESHOLD) {
                        StatisticsTracker.trackEvent("face_verify", "livenessDetector_v4_slow", "time", String.valueOf(delta));
                    }
                    return routeResult;
                } else {
                    error.append("code=")
                            .append(response.code())
                            .append("; ");
                    // A body means the server answered without success, so its message is used.
                    // Otherwise the error body is read, and its own read failure is caught so the
                    // report is still sent.
                    if (response.body() != null) {
                        error.append("body=").append(response.body().getMessage()).append("; ");
                    } else if (response.errorBody() != null) {
                        error.append("errorBody=");
                        try {
                            error.append(response.errorBody().string());
                        } catch (Exception e2) {
                            error.append(e2.getMessage());
                        }
                        error.append("; ");
                    }
                }
            } catch (Exception e) {
                // Any exception, such as an IOException from execute, is reported with at most its
                // first 20 stack frames to keep the report bounded.
                e.printStackTrace();
                error.append("exception:").append(e.getMessage()).append("\n");
                StackTraceElement[] elements = e.getStackTrace();
                for (int j = 0; j < Math.min(elements.length, 20); j++) {
                    error.append(elements[j].toString()).append("\n");
                }
            }
            // Reached only on failure, because success returns early.
            StatisticsTracker.trackEvent("face_verify", "livenessDetector_v4_fail", "error", error.toString(), "retryCount", String.valueOf(i));
        }

        // After three failures the RouteResult comes back with dataSource and params unset.
        return routeResult;
    }

    @Override
    public VerifyResult startVerification(boolean isLiveDetection, Object callerInfo, Object... args) {
        // callerInfo must be a String or null. The cast sits outside the try, so any other type
        // throws to the caller. The provider field is always replaced by the current data source.
        VerifyRequest request = VerificationConfig.getRequestParser().parse(args);
        request.provider = VerificationConfig.getDataSource();
        request.extra = (String) callerInfo;

        VerifyResult result = new VerifyResult();
        // A null device id is sent as an empty string.
        String deviceId = AntiFraudInitializer.getDeviceId();
        try {
            // Collecting and serialising the device data happens inside the try, so a failure
            // there also ends in a default result.
            Response<ApiResponse<CertStatusResult>> response = api
                    .completeVerification(deviceId == null ? "" : deviceId,
                            new PorDataCollector(context).collect().process().toJson().toString(),
                            request.provider, request.sdkVersion, request.extra, request.bizToken, request.data,
                            request.aliyunBizId, request.tencentBizId, request.bestImage, request.delta,
                            request.deltaFile, isLiveDetection)
                    .execute();
            // A non-2xx reply or a missing body leaves result untouched: bizSuccess false, with
            // code and status at their defaults.
            ApiResponse<CertStatusResult> apiResponse = response.isSuccessful() ? response.body() : null;
            if (apiResponse != null) {
                if (apiResponse.getSuccess()) {
                    result.bizSuccess = true;
                    result.status = apiResponse.getValue().status;
                } else {
                    result.code = apiResponse.getCode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> stat = new HashMap<>();
        stat.put("errorCode", String.valueOf(result.code));
        // The event depends on status, not on bizSuccess. A successful reply whose status is not
        // 2003 is recorded as a failure, and errorCode is sent even on success.
        VerificationConfig.recordEvent(context, result.status == SUCCESS_CODE ? R.string.stat_verification_success : R.string.stat_verification_failure, stat);

        return result;
    }

    @Override
    public VerifyParams fetchBizToken(String callerInfo, boolean isLiveDetection) {
        VerifyParams params = new VerifyParams();
        try {
            Response<ApiResponse<BizTokenResult>> response = api
                    .fetchBizTokenRemote(VerificationConfig.getDataSource(), callerInfo, isLiveDetection)
                    .execute();
            // Two checks must both pass: the API envelope's success and the payload's own success
            // flag. Otherwise params keeps its default fields.
            if (response.isSuccessful()
                    && response.body() != null
                    && response.body().getSuccess()) {
                BizTokenResult rb = response.body().getValue();
                if (rb.success) {
                    params.bizToken = rb.bizToken;
                    params.bizId = rb.bizId;
                    params.salvage = rb.salvage;
                    // extras exists only when a token was issued.
                    params.extras = new HashMap<>();
                    params.extras.put("userId", rb.userId);
                    params.extras.put("nonce", rb.nonce);
                    params.extras.put("sign", rb.sign);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public Object callOperation(int opcode, Object... args) {
        // operation 1 queries the remaining verification attempts
        if (opcode == 1) {
            // Boxed to Integer. The value is -1 when the count could not be fetched.
            return fetchRemainingTimes();
        }
        return null;
    }

    private int fetchRemainingTimes() {
        Integer times = null;
        try {
            times = extractBody(api.fetchTimesLeft().execute());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Falls back to -1 on an I/O error, a non-2xx status, a null body or an unsuccessful
        // envelope.
        return times != null ? times : FAILURE_CODE;
    }

    /**
     * Returns the payload only when both the HTTP status and the envelope report success, and null
     * otherwise. The payload itself may also be null.
     */
    private <T> T extractBody(Response<ApiResponse<T>> response) {
        if (response != null && response.isSuccessful()) {
            ApiResponse<T> res = response.body();
            if (res != null && res.getSuccess()) {
                return res.getValue();
            }
        }
        return null;
    }
}
