/*
 * Singleton that fetches the agreement-update config, shows the dialog when an update is flagged,
 * and posts the user's agreement back to the server. init must run first, because the fetch and
 * submit paths read the context, URLs, host and callback it stores. Fetch and submit each keep
 * their own retry count and doubling delay, and a retry is rescheduled on the main Handler after a
 * failure or an unsuccessful response. When offline, an operation sets a pending flag instead, and
 * the network listener registered in init posts its retry once connectivity returns.
 */
package com.xiaomi.jr.agreement;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.jr.agreement.api.AgreementApi;
import com.xiaomi.jr.base.AppHost;
import com.xiaomi.jr.common.utils.NetworkUtils;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.NetworkStatusReceiver;
import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgreementManager {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AgreementManager instance;
    private AgreementApi agreementApi;
    private AgreementCallback callback;
    private String configUrl;
    private String agreementKey;
    private AppHost dialogDelegate;
    private Context appContext;

    // Retry mechanism
    private static final long FETCH_BASE_DELAY_MS = 2000;
    private static final int FETCH_MAX_RETRY = 5;
    private int fetchRetryCount;
    private long fetchRetryDelayMs;

    private static final long SUBMIT_BASE_DELAY_MS = 2000;
    private static final int SUBMIT_MAX_RETRY = 5;
    private int submitRetryCount;
    private long submitRetryDelayMs;

    /**
     * Both retry runnables and the network listener post here, so retries run on the main thread,
     * and cancelRetries clears everything queued through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable fetchRetryRunnable = new Runnable() {
        @Override
        public void run() {
            doFetchAgreement(appContext, true);
        }
    };
    private Runnable submitRetryRunnable = new Runnable() {
        @Override
        public void run() {
            doSubmitAgreement(appContext, true);
        }
    };

    // Whether the failed operation is pending automatic retry upon network recovery
    private boolean fetchPendingOnNetwork;
    private boolean submitPendingOnNetwork;

    private NetworkStatusReceiver.NetworkChangeListener networkListener = new NetworkStatusReceiver.NetworkChangeListener() {
        @Override // com.xiaomi.jr.http.NetworkStatusReceiver.NetworkChangeListener
        public void onNetworkChanged(Context context, NetworkInfo networkInfo) {
            // Disconnect events are ignored; only a connected or connecting state triggers pending
            // retries.
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                return;
            }
            if (fetchPendingOnNetwork) {
                // The retry is posted at once rather than after the backoff delay, and the flag is
                // cleared so that a reconnect posts it only once.
                mainHandler.post(fetchRetryRunnable);
                fetchPendingOnNetwork = false;
            }
            if (submitPendingOnNetwork) {
                mainHandler.post(submitRetryRunnable);
                submitPendingOnNetwork = false;
            }
        }
    };

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        if (instance == null) {
            synchronized (AgreementManager.class) {
                if (instance == null) {
                    instance = new AgreementManager();
                }
            }
        }
        return instance;
    }

    private void scheduleFetchRetry() {
        mainHandler.postDelayed(fetchRetryRunnable, fetchRetryDelayMs);
    }

    private void scheduleSubmitRetry() {
        mainHandler.postDelayed(submitRetryRunnable, submitRetryDelayMs);
    }

    public AppHost getDialogDelegate() {
        return dialogDelegate;
    }

    /**
     * Created lazily from the shared Retrofit client on first use.
     */
    public AgreementApi getAgreementApi() {
        if (agreementApi == null) {
            agreementApi = ClientHolder.getClient().create(AgreementApi.class);
        }
        return agreementApi;
    }

    public void submitAgreement() {
        doSubmitAgreement(appContext, false);
    }

    public void cancelRetries() {
        fetchPendingOnNetwork = false;
        submitPendingOnNetwork = false;
        // Passing null removes every callback and message posted through mainHandler, including
        // scheduled fetch and submit retries.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public AgreementCallback getCallback() {
        return callback;
    }

    private void doSubmitAgreement(Context context, boolean isRetry) {
        // Retry runs stop once the count reaches the limit, while fresh calls always proceed.
        if (isRetry && submitRetryCount >= SUBMIT_MAX_RETRY) {
            return;
        }
        // When offline, a fresh call resets the backoff so that the retry posted on reconnect
        // counts from zero, while a retry leaves its progress unchanged.
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (!isRetry) {
                submitRetryCount = 0;
                submitRetryDelayMs = SUBMIT_BASE_DELAY_MS;
            }
            submitPendingOnNetwork = true;
            return;
        }
        if (isRetry) {
            submitRetryCount++;
            submitRetryDelayMs *= 2;
        } else {
            submitRetryCount = 0;
            submitRetryDelayMs = SUBMIT_BASE_DELAY_MS;
        }
        // agreementKey is passed as the request URL of the POST. A network failure or a response
        // without success schedules another attempt after the current delay.
        getAgreementApi().confirmAgreement(agreementKey).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable th) {
                scheduleSubmitRetry();
            }

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> apiResponse = response.body();
                if (apiResponse != null && apiResponse.getSuccess()) {
                    return;
                }
                scheduleSubmitRetry();
            }
        });
    }

    public void init(Context context, AppHost host, String configUrl, String agreementKey, AgreementCallback callback) {
        this.appContext = context;
        this.callback = callback;
        this.dialogDelegate = host;
        this.configUrl = configUrl;
        this.agreementKey = agreementKey;
        NetworkStatusReceiver.addListener(context, networkListener, false);
    }

    public void fetchAgreement() {
        doFetchAgreement(appContext, false);
    }

    private void doFetchAgreement(Context context, boolean isRetry) {
        // Worked trace: the first call sets the count to 0 and the delay to 2000 ms. Each failure
        // schedules a retry after the current delay, and each retry raises the count and doubles
        // the delay, so retries run after 2, 4, 8, 16 and 32 s. When the fifth fails, it schedules
        // a run after 64 s that returns here because the count is 5.
        if (isRetry && fetchRetryCount >= FETCH_MAX_RETRY) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (!isRetry) {
                fetchRetryCount = 0;
                fetchRetryDelayMs = FETCH_BASE_DELAY_MS;
            }
            fetchPendingOnNetwork = true;
            return;
        }
        if (isRetry) {
            fetchRetryCount++;
            fetchRetryDelayMs *= 2;
        } else {
            fetchRetryCount = 0;
            fetchRetryDelayMs = FETCH_BASE_DELAY_MS;
        }
        getAgreementApi().fetchAgreementConfig(configUrl).enqueue(new Callback<ApiResponse<AgreementConfig>>() {
            @Override
            public void onFailure(Call<ApiResponse<AgreementConfig>> call, Throwable th) {
                scheduleFetchRetry();
            }

            @Override
            public void onResponse(Call<ApiResponse<AgreementConfig>> call, Response<ApiResponse<AgreementConfig>> response) {
                ApiResponse<AgreementConfig> apiResponse = response.body();
                // A successful response ends the retries even when it holds no update;
                // showAgreementDialog then just shows nothing.
                if (apiResponse != null && apiResponse.getSuccess()) {
                    showAgreementDialog(context, apiResponse.getValue());
                } else {
                    scheduleFetchRetry();
                }
            }
        });
    }

    private void showAgreementDialog(Context context, AgreementConfig agreementConfig) {
        if (agreementConfig != null
                && agreementConfig.getHasUpdate()
                && agreementConfig.getUpdateAgreementList() != null
                && !agreementConfig.getUpdateAgreementList().isEmpty()
                && !TextUtils.isEmpty(agreementConfig.getExtraInfo())) {
            AgreementDialogs.showDialog(context, agreementConfig);
        }
    }
}
