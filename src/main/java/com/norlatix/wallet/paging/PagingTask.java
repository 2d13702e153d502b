/*
 * Runs a paged PaymentTask. It adds pageNo and pageSize to the params the callback supplies and
 * relays the task's lifecycle to that callback. The finished flag blocks overlapping loads:
 * shouldCheck clears it and calls onStart, onFinishCheck sets it and calls onFinish, and loadMore
 * and refresh do nothing while it is false. Moving to the next page is left to the caller through
 * incrementPage, since loadMore reuses the current pageNo.
 */
package com.norlatix.wallet.paging;

import android.content.Context;

import com.norlatix.common.base.ErrorCodeController;
import com.norlatix.common.base.PaymentTask;
import com.norlatix.common.base.ResultTask;
import com.norlatix.common.base.TaskManager;
import com.norlatix.common.data.Params;

public class PagingTask<TaskType extends PaymentTask<Void, TaskResult>,
        TaskResult extends PaymentTask.PaymentResult>
        extends ErrorCodeController implements PagingContract.PagingControl {
    private final int firstPage = 1;
    private final int defaultPageSize = 20;
    private int pageSize = defaultPageSize;

    private PagingContract.PagingCallback<TaskResult> callback;
    /**
     * Starts true, so the first loadMore or refresh is allowed.
     */
    private boolean finished = true;
    /**
     * Starts at 0 and becomes firstPage only through refresh. If loadMore runs first, the request
     * sends pageNo 0 and isFirstPage returns false.
     */
    private int pageNo;

    public PagingTask(Context context, TaskManager taskManager,
                      TaskType task, PagingContract.PagingCallback<TaskResult> callback) {
        super(context, taskManager, task);

        // Rejected up front because every lifecycle hook below dereferences the callback.
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }

        this.callback = callback;
    }

    private void resetPage() {
        pageNo = firstPage;
    }

    @Override
    protected void onMessageError(String errorMessage, int res, ResultTask.ResultHolder resultHolder) {
        // Unchecked cast: it assumes the result holder is the task's TaskResult type.
        onLoadError(errorMessage, res, (TaskResult) resultHolder);
    }

    @Override
    protected void onSuccessResult(PaymentTask.PaymentResult result) {
        callback.onSuccess((TaskResult) result);
    }

    @Override
    public void incrementPage() {
        pageNo++;
    }

    @Override
    public boolean isFirstPage() {
        return pageNo == firstPage;
    }

    @Override
    protected final Params createParams() {
        // The callback's own Params object gets the page keys written into it. A new Params is
        // made only when the callback returns null.
        Params params = callback.getParams();
        if (params == null) {
            params = new Params();
        }

        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        return params;
    }

    @Override
    protected boolean shouldCheck() {
        // The superclass check runs for its side effects, but its result is discarded and this
        // method always returns true.
        super.shouldCheck();
        finished = false;

        callback.onStart();
        return true;
    }

    protected void onLoadError(String errorMessage, int res, TaskResult result) {
        callback.onError(res, errorMessage);
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void loadMore() {
        // Returns silently while a load is still running, so repeated taps do not start a second
        // request.
        if (!finished) {
            return;
        }

        restartDefault();
    }

    @Override
    public void refresh() {
        if (!finished) {
            return;
        }

        // Returns to page 1 before restarting. For example, after pages 1 to 3 have loaded, a
        // refresh requests pageNo 1.
        resetPage();
        restartDefault();
    }

    @Override
    protected void onFinishCheck() {
        super.onFinishCheck();
        // finished is set before onFinish, so the callback can start another load from inside
        // onFinish without the guard dropping it.
        finished = true;
        callback.onFinish();
    }

    /**
     * Not validated. The new size takes effect on the next createParams, and the method returns
     * the raw type so calls can be chained.
     */
    public PagingTask setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
