/*
 * Task listener that sorts a finished task's outcome. Results carrying an exception are dispatched
 * by exception type to error callbacks, and each callback builds a display string from a title
 * resource and hands it to the abstract onMessageError. Error-free results go through onFinish and
 * then onSuccess. Subclasses customise behaviour by overriding the per-type callbacks or the
 * onStart, onFinish, onSuccess and shouldHandle hooks.
 */
package com.norlatix.common.base;

import android.content.Context;

import com.norlatix.common.error.AccountException;
import com.norlatix.common.error.ConnectionException;
import com.norlatix.common.error.HttpException;
import com.norlatix.common.error.NestedException;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.RootCauseException;
import com.norlatix.common.error.ServerException;

public abstract class ErrorHandlingController<TaskType extends ResultTask<Progress, TaskResult>, Progress, TaskResult extends ResultTask.ResultHolder>
        extends TaskController<TaskType, Progress, TaskResult> {
    protected Context context;

    public ErrorHandlingController(Context context, TaskRegistry taskManager, TaskType task) {
        super(taskManager, task);
        this.context = context;
    }

    protected void onError(PaymentException e, TaskResult result) {
        int titleId = e.getTitleId();
        int errorType = e.getErrorType();
        onCodeError(titleId, errorType, result);
    }

    protected void onWarning(PaymentException e, TaskResult result) {
        onClientError(e.getTitleId(), e.getErrorType(), result);
    }

    /**
     * Final: result.mError selects between error dispatch and onFinish, and onSuccess then runs
     * only after onFinish.
     */
    @Override
    public final void onTaskComplete(TaskResult result) {
        // When shouldHandle is false the result is ignored, with neither an error nor a success
        // callback.
        if (shouldHandle()) {
            PaymentException e = result.mError;
            if (e != null) {
                dispatchError(e, result);
            } else {
                onFinish(result);
                onSuccess(result);
            }
        }
    }

    protected void onNetworkError(PaymentException e, TaskResult result) {
        onServerError(e.getTitleId(), e.getErrorType(), result);
    }

    protected void onHttpError(PaymentException e, TaskResult result) {
        // The cast holds when the call comes from dispatchError, which routes only HttpException
        // here.
        int code = ((HttpException) e).getStatusCode();
        onStringError(e.getTitleId(), e.getErrorType(), code, result);
    }

    protected void dispatchError(PaymentException e, TaskResult result) {
        // The first matching type wins, so the order of these checks decides which callback an
        // exception matching several types reaches. Anything unmatched is treated as a warning.
        if (e instanceof ConnectionException) {
            dispatchCause((ConnectionException) e, result);
        } else if (e instanceof AccountException) {
            onError((AccountException) e, result);
        } else if (e instanceof HttpException) {
            onHttpError((HttpException) e, result);
        } else if (e instanceof ServerException) {
            onNetworkError((ServerException) e, result);
        } else {
            onWarning(e, result);
        }
    }

    @Override
    public final void onTaskStart() {
        onStart();
    }

    protected void onStringError(int titleId, int errorType, int code, TaskResult result) {
        // The status code is appended directly to the title: for example, title "HTTP error " and
        // status 404 give "HTTP error 404".
        String title = context.getResources().getString(titleId) + code;
        onMessageError(title, errorType, result);
    }

    protected void onClientError(int titleId, int errorType, TaskResult result) {
        onResultError(titleId, errorType, result);
    }

    protected void onTimeoutError(int titleId, int errorType, TaskResult result) {
        onResultError(titleId, errorType, result);
    }

    protected void onServerError(int titleId, int errorType, TaskResult result) {
        onResultError(titleId, errorType, result);
    }

    protected void onCodeError(int titleId, int errorType, TaskResult result) {
        onResultError(titleId, errorType, result);
    }

    protected void dispatchCause(PaymentException e, TaskResult result) {
        if (e instanceof NestedException) {
            // A nested connection error is reported with the title and type of its root cause when
            // that cause is a RootCauseException. That cause must also be a PaymentException for
            // the cast to succeed.
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof RootCauseException) {
                e = (PaymentException) cause;
            }
        }

        onTimeoutError(e.getTitleId(), e.getErrorType(), result);
    }

    protected final void onResultError(int titleId, int errorType, TaskResult result) {
        // The bracketed code always comes from result.mError, which must be non-null. After
        // dispatchCause swaps in a root cause, the title and type come from the cause but the code
        // comes from the outer exception.
        String title = context.getResources().getString(titleId) + "["
                + result.mError.getErrorCode() + "]";
        onMessageError(title, errorType, result);
    }

    protected abstract void onMessageError(String message, int errorType, TaskResult result);

    protected void onStart() {
    }

    protected boolean shouldHandle() {
        return true;
    }

    protected void onFinish(TaskResult taskResult) {
    }

    protected void onSuccess(TaskResult result) {
    }
}
