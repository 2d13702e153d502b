/*
 * Runs the one-click card bind request and repeats it while the server answers with the
 * still-processing code. start stores the process id and callback, builds an AutoQuerier over one
 * of the two interval tables, and sends the first request. On each processing error the querier is
 * advanced, and its listener calls doBindCard again when it completes. Any other outcome reaches
 * the stored callback as onSuccess or onFailed.
 */
package com.norlatix.bindcard.model2;

import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.OneClickBindResult;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.AutoQuerier;
import com.norlatix.common.task.DefaultAutoQuerier;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.BundleUtils;
import com.norlatix.common.util.WalletLogger;

import java.util.Map;

import org.json.JSONObject;

public class OneClickBindCallbackModel extends PresenterBase {
    private static final String TAG = "OneClickBindCallbackModel";

    // 收到该错误码时继续轮询
    private static final int ERROR_CODE_PROCESSING = 6010008;

    /**
     * Chosen over SHORT_INTERVALS when BaseConfig.USE_LONG_INTERVALS is set. It has 30 entries,
     * rising from 1 to 75 and falling back to 5; the short table has 8.
     */
    private final int LONG_INTERVALS[] = {1, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75,
            70, 65, 60, 55, 50, 45, 40, 35, 30, 25, 20, 15, 10, 5};
    private final int SHORT_INTERVALS[] = {1, 2, 3, 5, 8, 5, 2, 1};

    private String processId;
    private OneClickBindCallback callback;
    private AutoQuerier poller;
    private boolean cancelled;

    public interface OneClickBindCallback {
        void onSuccess(OneClickBindResult result);

        void onFailed(int errorCode, String errorDesc, Throwable cause);
    }

    /**
     * Listener given to every AutoQuerier built in start; its onComplete sends the bind request
     * again, which closes the polling loop.
     */
    private AutoQuerier.Listener pollCallback = new DefaultAutoQuerier() {
        @Override
        public void onComplete() {
            doBindCard();
        }
    };

    public OneClickBindCallbackModel(Session session) {
        super(session);
    }

    private void doBindCard() {
        try {
            // processId must be a JSON object string whose fields become the request parameters.
            // If parsing fails, no request is sent; the catch below reports code 7 instead.
            Map<String, Object> params = BundleUtils.jsonToMap(new JSONObject(processId));
            RxUtils.executeCall(ServiceCache.getInstance(BindCardApi.class)
                    .oneClickBindCallback(params), new ApiCallback<OneClickBindResult>(getContext()) {

                @Override
                protected void handleSuccess(OneClickBindResult oneClickBindResult) {
                    super.handleSuccess(oneClickBindResult);
                    WalletLogger.debug(TAG, "one click bind card success");
                    if (callback != null) {
                        callback.onSuccess(oneClickBindResult);
                    }
                }

                @Override
                protected boolean handleError(int errorCode, String errorDesc, Throwable cause, OneClickBindResult oneClickBindResult) {
                    WalletLogger.debug(TAG, "error code : " + errorCode + " ; desc : " + errorDesc);

                    // Polling goes on only for ERROR_CODE_PROCESSING, when cancel has not been
                    // called and poller.hasMore() is true. So after a cancel, a processing error
                    // is passed to onFailed.
                    if (errorCode == ERROR_CODE_PROCESSING && !cancelled && poller.hasMore()) {
                        WalletLogger.debug(TAG, "polling " + poller.getCallCount());
                        // continue auto query if still processing
                        poller.advance();
                    } else {
                        WalletLogger.debug(TAG, "one click bind card failed code : " + errorCode + " ; desc : " + errorDesc);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorDesc, cause);
                        }
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            WalletLogger.debug(TAG, "parse params failed : " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailed(7, e.getMessage(), e);
            }
        }
    }

    /**
     * Only sets the flag read in handleError. A request already sent still completes, and a
     * success still reaches the callback.
     */
    public void cancel() {
        cancelled = true;
    }

    public void start(String processId, OneClickBindCallback callback) {
        this.processId = processId;
        this.callback = callback;
        this.cancelled = false;
        // Each start builds a new poller, and it is built before doBindCard because handleError
        // reads it.
        this.poller = new AutoQuerier(BaseConfig.USE_LONG_INTERVALS ? LONG_INTERVALS : SHORT_INTERVALS, pollCallback);

        doBindCard();
    }
}
