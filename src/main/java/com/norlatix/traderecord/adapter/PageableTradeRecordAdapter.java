/*
 * Drives paged loading of trade records: refresh goes back to the first page and loadMore requests
 * the current page, and both do nothing while a request is in flight. requestRecords combines the
 * callback's params with the page number and size, sends them through the shared service, and
 * reports start, then success or error, then finish to the callback. Requests never advance the
 * page themselves; the caller moves forward with incrementPage between loads.
 */
package com.norlatix.traderecord.adapter;

import android.content.Context;
import android.util.Log;

import com.norlatix.common.data.Params;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.task.RxUtils;
import com.norlatix.traderecord.api.TradeRecordServiceHolder;
import com.norlatix.traderecord.data.TradeRecordListResult;
import com.norlatix.wallet.paging.PagingContract;

public class PageableTradeRecordAdapter implements PagingContract.PagingControl {
    private static final String TAG = "PageableTradeRecodAdapt";

    /**
     * Starts at 0 from Java's default, so isFirstPage is false and 0 is sent until refresh sets
     * FIRST_PAGE.
     */
    private int pageNo;

    private final int FIRST_PAGE = 1;

    private final int DEFAULT_PAGE_SIZE = 20;

    private int pageSize = DEFAULT_PAGE_SIZE;

    private boolean loading;

    private Context context;

    private PagingContract.PagingCallback callback;

    public PageableTradeRecordAdapter(Context context, PagingContract.PagingCallback callback) {
        // Every request and result path dereferences the callback, so a null one is rejected here
        // rather than failing later during a load.
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }

        this.context = context;
        this.callback = callback;
    }

    /**
     * 重置到第一页
     */
    private void resetPage() {
        pageNo = FIRST_PAGE;
    }

    @Override
    public void refresh() {
        // The in-flight guard also keeps a refresh from resetting pageNo while an earlier page's
        // request is still pending.
        if (loading) {
            return;
        }

        resetPage();
        requestRecords();
    }

    @Override
    public void loadMore() {
        if (loading) {
            return;
        }

        requestRecords();
    }

    @Override
    public void incrementPage() {
        pageNo++;
    }

    /**
     * Read at send time, so a page size or page number changed before a request applies to that
     * request; a null from getParams falls back to an empty Params so the paging keys are still
     * sent.
     */
    protected final Params buildRequestParams() {
        Params params = callback.getParams();
        if (params == null) {
            params = new Params();
        }

        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return params;
    }

    @Override
    public boolean isFirstPage() {
        return pageNo == FIRST_PAGE;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public PageableTradeRecordAdapter setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public void requestRecords() {
        // Set before onStart, so a refresh or loadMore triggered from inside onStart is ignored.
        loading = true;

        callback.onStart();
        RxUtils.executeCall(
                TradeRecordServiceHolder.getInstance().getTradeRecords(buildRequestParams().getMap()),
                new ApiCallback<TradeRecordListResult>(context) {

                    @Override
                    public void handleSuccess(TradeRecordListResult result) {
                        super.handleSuccess(result);

                        Log.d(TAG, "getTradeRecord success");

                        callback.onSuccess(result);
                        // Cleared before onFinish so that onFinish may start the next load without
                        // being blocked by the guard.
                        loading = false;
                        callback.onFinish();
                    }

                    @Override
                    public void handleError(int code, String msg, Throwable e) {
                        super.handleError(code, msg, e);

                        Log.d(TAG, "getTradeRecord failed, code: " + code + ", msg: " + msg, e);

                        callback.onError(code, msg);
                        // Errors also clear the flag, so a failed page can be retried by calling
                        // loadMore again.
                        loading = false;
                        callback.onFinish();
                    }
                }
        );
    }
}
