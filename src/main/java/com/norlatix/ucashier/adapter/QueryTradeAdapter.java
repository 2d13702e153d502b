/*
 * Runs one trade-status query against a given URL through a QueryTradeTask and reports the outcome
 * to a weakly held listener. queryTradeResult stores the listener, sets the URL as the task's only
 * parameter and starts the task. A successful response reaches the listener only when the trade
 * counts as paid, with code 0 and the trade status. A task error reaches it with code 1, a
 * localized tip and the error message. A successful response for an unpaid trade produces no
 * callback.
 */
package com.norlatix.ucashier.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.sdk.common.base.TaskManager;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.task.QueryTradeTask;

import java.lang.ref.WeakReference;

/**
 * 交易结果查询任务的适配器
 */
public class QueryTradeAdapter extends UcashierTaskAdapter<QueryTradeTask, Void, QueryTradeTask.QueryTradeResult> {
    private static final String TAG = "UCashierqueryTradeResult";
    /**
     * Weak reference: once the listener is garbage-collected, results are dropped without notice.
     */
    private WeakReference<ResultListener> listenerRef;

    public QueryTradeAdapter(Context context, TaskManager manager) {
        super(context, manager, new QueryTradeTask(context));
    }

    public void queryTradeResult(String tradeQueryUrl, ResultListener listener) {
        // An empty or null URL returns before the listener is stored or the task started, so that
        // listener is never called.
        if (TextUtils.isEmpty(tradeQueryUrl)) {
            CommonLog.d(TAG, "query url is empty, stop");
            return;
        }
        listenerRef = new WeakReference<>(listener);

        SortedParameter parameterSet = new SortedParameter();
        parameterSet.add("tradeQueryUrl", tradeQueryUrl);
        mTask.setParams(parameterSet);

        start();
    }

    @Override
    public void start(boolean showProgress) {
        mManager.startTask(mTaskId, showProgress);
    }

    @Override
    protected void onSuccess(QueryTradeTask.QueryTradeResult result) {
        CommonLog.d(TAG, "query trade result: " + result.getTradeStatus());
        if (result.isTradeSuccess()) {
            // 支付成功
            notifyListener(0, "",
                    result.getTradeStatus());
        }
    }

    @Override
    protected void handleError(String message, int errorCode, QueryTradeTask.QueryTradeResult result) {
        CommonLog.d(TAG, "query trade result exception: " + errorCode + ", desc: " + message);
        notifyListener(1, mContext.getString(R.string.ucashier_query_trade_result_error_tips),
                message);
    }

    /**
     * Result 0 means paid and 1 means the query failed; status carries the trade status on success
     * and the error message on failure.
     */
    private void notifyListener(int result, String desc, String status) {
        if (listenerRef.get() != null) {
            listenerRef.get().onResult(result, desc, status);
        }
    }

    public interface ResultListener {
        void onResult(int result, String desc, String status);
    }
}
