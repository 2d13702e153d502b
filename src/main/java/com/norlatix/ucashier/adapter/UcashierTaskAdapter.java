/*
 * Base class for cashier network tasks built on BaseErrorHandleTaskAdapter. At start it may
 * replace the task's parameters. When the task returns a result, it checks the result's code: 200
 * goes to onSuccess, and any other code is turned into a "code : message" string and routed by
 * numeric range. Each range first asks an overridable hook and falls back to a fixed handling
 * level. Exceptions from the task are mapped by type to string resources, all at level 1.
 */
package com.norlatix.ucashier.adapter;

import android.content.Context;

import com.norlatix.exception.CertificateValidityException;
import com.norlatix.exception.HttpResponseException;
import com.norlatix.exception.PaymentException;
import com.norlatix.exception.SslConnectionException;
import com.norlatix.sdk.common.base.BaseErrorHandleTaskAdapter;
import com.norlatix.sdk.common.base.TaskManager;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.task.ConnectionTask;

public abstract class UcashierTaskAdapter<TaskType extends ConnectionTask<Progress, TaskResult>,
        Progress, TaskResult extends ConnectionTask.TaskResult>
    extends BaseErrorHandleTaskAdapter<TaskType, Progress, TaskResult> {

    public UcashierTaskAdapter(Context context, TaskManager taskManager, TaskType task) {
        super(context, taskManager, task);
    }

    /** The request's parameters, set on the task as it starts; null leaves the task's own. */
    protected SortedParameter onPrepareParameters() {
        return null;
    }

    @Override
    public void start(boolean showProgress) {
        // The parameters are requested on every start, before the base class starts the task, so
        // each restart can send fresh values.
        SortedParameter params = onPrepareParameters();
        if (params != null) {
            mTask.setParams(params);
        }
        super.start(showProgress);
    }

    @Override
    protected PaymentException getTaskException(TaskResult result) {
        // A null result gives null here instead of throwing.
        return result == null ? null : result.exception;
    }

    protected void preparePreTask() {

    }

    @Override
    protected void onPreTask() {
        preparePreTask();
    }

    @Override
    protected boolean onPostTask() {
        // Subclasses can cancel the post-task step through shouldRunPostTask, which returns true
        // by default.
        return shouldRunPostTask();
    }

    /**
     * Called first in handleTaskSuccess, before the code is checked, for success and error codes
     * alike.
     */
    protected void onResultPrepared(TaskResult result) {

    }

    protected boolean shouldRunPostTask() {
        return true;
    }

    protected abstract void onSuccess(TaskResult result);

    /**
     * Each onRangeNError hook returns true when the subclass has handled the error. False sends
     * the error to the default handling. The same hook is asked for both the 7-digit and the
     * 9-digit codes that share a leading digit.
     */
    protected boolean onRange1Error(String errorMessage, int errorCode, TaskResult result) {
        return false;
    }

    protected boolean onRange2Error(String errorMessage, int errorCode, TaskResult result) {
        return false;
    }

    protected boolean onRange3Error(String errorMessage, int errorCode, TaskResult result) {
        return false;
    }

    @Override
    protected void handleTaskSuccess(TaskResult result) {
        onResultPrepared(result);

        int code = result.code;
        String desc = result.desc;

        CommonLog.d(getClass().getSimpleName(), "code : " + code + " ; desc : " + desc);
        // Any code other than exactly 200 is treated as an error, including other 2xx values.
        if (code != 200) {
            // 2. Handle server error.
            String msg = code + " : " + (desc.isEmpty() ?
                    mContext.getResources().getString(R.string.ucashier_error_server) : desc);
            if (code >= 1000000 && code <= 1999999) {
                if (!onRange1Error(msg, code, result)) {
                    handleRange1Fallback(msg, code, result);
                }
            } else if (code >= 2000000 && code <= 2999999) {
                if (!onRange2Error(msg, code, result)) {
                    handleRange2Fallback(msg, code, result);
                }
            } else if (code >= 3000000 && code <= 3999999) {
                if (!onRange3Error(msg, code, result)) {
                    handleRange3Fallback(msg, code, result);
                }
            } else if (code >= 100000000 && code <= 199999999) {
                if (!tryRange1Error(msg, code, result)) {
                    handleSoftError(msg, code, result);
                }
            } else if (code >= 200000000 && code <= 299999999) {
                if (!tryRange2Error(msg, code, result)) {
                    handleHardErrorAlt(msg, code, result);
                }
            } else if (code >= 300000000 && code <= 399999999) {
                if (!tryRange3Error(msg, code, result)) {
                    handleHardError(msg, code, result);
                }
            } else {
                // Any code outside the six ranges, such as 500, 4000000 or a negative value, goes
                // to level 1.
                handleSoftErrorAlt(msg, code, result);
            }

        } else { // 1. Handle success result.
            onSuccess(result);
        }
    }

    /**
     * tryRange1Error and tryRange2Error are final and only forward to their hooks. tryRange3Error
     * can be overridden, which changes 9-digit 3xx handling without touching the 7-digit 3xx path,
     * since that path calls onRange3Error directly.
     */
    protected final boolean tryRange1Error(String msg, int code, TaskResult result) {
        return onRange1Error(msg, code, result);
    }

    protected final boolean tryRange2Error(String msg, int code, TaskResult result) {
        return onRange2Error(msg, code, result);
    }

    protected boolean tryRange3Error(String msg, int code, TaskResult result) {
        return onRange3Error(msg, code, result);
    }

    /**
     * The code argument is ignored. Both soft variants pass level 1 and both hard variants pass
     * level 2.
     */
    protected final void handleSoftError(String msg, int code, TaskResult result) {
        handleError(msg, 1, result);
    }

    protected final void handleHardError(String msg, int code, TaskResult result) {
        handleError(msg, 2, result);
    }

    protected final void handleHardErrorAlt(String msg, int code, TaskResult result) {
        handleError(msg, 2, result);
    }

    protected final void handleSoftErrorAlt(String msg, int code, TaskResult result) {
        handleError(msg, 1, result);
    }

    protected final void handleRange1Fallback(String msg, int code, TaskResult result) {
        handleError(msg, 1, result);
    }

    protected final void handleRange3Fallback(String msg, int code, TaskResult result) {
        // Only 3000001 goes to the overridable onDefaultSubError; every other unhandled 7-digit
        // 3xx code gets level 2.
        if (code == 3000001) {
            onDefaultSubError(msg, result);
        } else {
            handleError(msg, 2, result);
        }
    }

    protected void onDefaultSubError(String msg, TaskResult result) {
        handleError(msg, 2, result);
    }

    protected final void handleRange2Fallback(String msg, int code, TaskResult result) {
        // Four specific codes, with 2010008 and 2010009 sharing one hook, have overridable hooks,
        // and every other code gets level 2. For example, 2000002 left unhandled by onRange2Error
        // gets level 1 through onCode2000002.
        if (code == 2000002) {
            onCode2000002(msg, result);
        } else if (code == 2000001) {
            onCode2000001(msg, result);
        } else if (code == 2010008 || code == 2010009) {
            onCode2010Error(msg, result);
        } else if (code == 2000004) {
            onCode2000004(msg, result);
        } else {
            handleError(msg, 2, result);
        }
    }

    protected void onCode2000001(String msg, TaskResult result) {
        handleError(msg, 2, result);
    }

    protected void onCode2000002(String msg, TaskResult result) {
        // Among the per-code hooks, this is the only one whose default is level 1 instead of level
        // 2.
        handleError(msg, 1, result);
    }

    protected void onCode2010Error(String msg, TaskResult result) {
        handleError(msg, 2, result);
    }

    protected void onCode2000004(String msg, TaskResult result) {
        handleError(msg, 2, result);
    }

    @Override
    protected void dispatchNetworkError(PaymentException e, TaskResult result) {
        int errorRes = R.string.ucashier_error_network;
        // An SSL failure caused by a certificate validity problem shows the certificate-date
        // message. Any other network failure shows the generic network message, and both use level
        // 1.
        if (e instanceof SslConnectionException) {
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof CertificateValidityException) {
                errorRes = R.string.ucashier_error_cert_date;
            }
        }
        handleNetworkError(errorRes, 1, result);
    }

    @Override
    protected void dispatchServerError(PaymentException e, TaskResult result) {
        // The cast requires e to be an HttpResponseException; any other type throws
        // ClassCastException here.
        int status = ((HttpResponseException) e).getResponseCode();
        handleServerError(R.string.ucashier_error_server, 1, status, result);
    }

    @Override
    protected void dispatchResultError(PaymentException e, TaskResult result) {
        // Result errors and common errors both show the generic server-error string at level 1.
        handleResultError(R.string.ucashier_error_server, 1, result);
    }

    @Override
    protected void dispatchCommonError(PaymentException e, TaskResult result) {
        handleCommonError(R.string.ucashier_error_server, 1, result);
    }

    @Override
    protected void dispatchAccountError(PaymentException e, TaskResult result) {
        Throwable cause = e.getCause();
        // A PaymentException wrapped inside is passed back through handleTaskError, so the wrapped
        // exception's own type picks its handler. Without one, the auth message is shown at level
        // 1.
        if (cause != null && cause instanceof PaymentException) {
            handleTaskError((PaymentException) cause, result);
        } else {
            handleAccountError(R.string.ucashier_error_auth, 1, result);
        }
    }

}
