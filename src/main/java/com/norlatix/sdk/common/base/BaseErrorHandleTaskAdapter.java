package com.norlatix.sdk.common.base;

import android.content.Context;

import com.norlatix.exception.AtPaymentException;
import com.norlatix.exception.HttpResponseException;
import com.norlatix.exception.NetworkException;
import com.norlatix.exception.PaymentException;
import com.norlatix.exception.ServerException;

/**
 * Runs one task through a TaskManager and sorts how it ended: a result without an error goes to
 * handleTaskSuccess, a PaymentException to the dispatch hook of its kind (network, HTTP status,
 * unreadable result, account, anything else), whose handle* helpers show a message at a level
 * through handleError.
 */
public abstract class BaseErrorHandleTaskAdapter<TaskType extends Task<Progress, TaskResult>, Progress, TaskResult>
        implements TaskListener<Progress, TaskResult> {

    protected final Context mContext;
    protected final TaskManager mManager;
    protected final TaskType mTask;
    protected final int mTaskId;

    public BaseErrorHandleTaskAdapter(Context context, TaskManager taskManager, TaskType task) {
        mContext = context;
        mManager = taskManager;
        mTask = task;
        // Registered in the constructor, so the id exists before start; each adapter holds exactly
        // one task.
        mTaskId = taskManager.addTask(task, this);
    }

    public void start() {
        start(true);
    }

    public void start(boolean showProgress) {
        mManager.startTask(mTaskId, showProgress);
    }

    @Override
    public void onTaskStart() {
        onPreTask();
    }

    @Override
    public void onTaskComplete(TaskResult result) {
        // When onPostTask returns false, neither the success path nor the error path runs.
        if (!onPostTask()) {
            return;
        }
        // Success is decided by getTaskException alone, not by whether the result is null.
        PaymentException e = getTaskException(result);
        if (e == null) {
            handleTaskSuccess(result);
        } else {
            handleTaskError(e, result);
        }
    }

    /**
     * Cancellation and progress are ignored unless a subclass overrides them.
     */
    @Override
    public void onTaskCancelled(TaskResult result) {
    }

    @Override
    public void onProgressUpdate(Progress progress) {
    }

    protected void onPreTask() {
    }

    /** False drops the finished task's result. */
    protected boolean onPostTask() {
        return true;
    }

    /** The error the task ended with, null when it ran through. */
    protected abstract PaymentException getTaskException(TaskResult result);

    protected abstract void handleTaskSuccess(TaskResult result);

    /** Shows message at level (1 a passing notice, 2 an error that ends the step). */
    protected abstract void handleError(String message, int level, TaskResult result);

    /**
     * Checked in this order and the first match wins; if one of these types extends another,
     * reordering the checks changes where it goes. Unmatched errors go to dispatchCommonError.
     */
    protected void handleTaskError(PaymentException e, TaskResult result) {
        if (e instanceof NetworkException) {
            dispatchNetworkError(e, result);
        } else if (e instanceof HttpResponseException) {
            dispatchServerError(e, result);
        } else if (e instanceof ServerException) {
            dispatchResultError(e, result);
        } else if (e instanceof AtPaymentException) {
            dispatchAccountError(e, result);
        } else {
            dispatchCommonError(e, result);
        }
    }

    protected abstract void dispatchNetworkError(PaymentException e, TaskResult result);

    protected abstract void dispatchServerError(PaymentException e, TaskResult result);

    protected abstract void dispatchResultError(PaymentException e, TaskResult result);

    protected abstract void dispatchCommonError(PaymentException e, TaskResult result);

    protected abstract void dispatchAccountError(PaymentException e, TaskResult result);

    /**
     * messageRes is a string resource id, read through mContext.
     */
    protected void handleNetworkError(int messageRes, int level, TaskResult result) {
        handleError(mContext.getString(messageRes), level, result);
    }

    protected void handleServerError(int messageRes, int level, int status, TaskResult result) {
        // Appends the HTTP status: a message "Server error" with status 503 shows "Server error
        // (503)".
        handleError(mContext.getString(messageRes) + " (" + status + ")", level, result);
    }

    protected void handleResultError(int messageRes, int level, TaskResult result) {
        handleError(mContext.getString(messageRes), level, result);
    }

    protected void handleCommonError(int messageRes, int level, TaskResult result) {
        handleError(mContext.getString(messageRes), level, result);
    }

    protected void handleAccountError(int messageRes, int level, TaskResult result) {
        handleError(mContext.getString(messageRes), level, result);
    }
}
