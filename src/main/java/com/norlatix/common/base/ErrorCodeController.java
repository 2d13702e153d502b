/*
 * Turns a completed payment result into either a success callback or an error message. onFinish
 * reads the server code and description, builds a "code : text" message and picks a handler by
 * numeric range. Each group's overridable tryHandle hook may claim the code before that group's
 * handler runs. Every handler defined here ends in onMessageError with an error type of 2, 6 or 8.
 * The parent's start and should-handle hooks are redirected to onFinishCheck and shouldCheck.
 */
package com.norlatix.common.base;

import android.content.Context;

import com.norlatix.common.R;
import com.norlatix.sdk.common.data.CommonConstants;

/**
 * 按错误码首位数字分组处理服务端错误: 1000000-3999999 为短码分组,
 * 100000000-399999999 为长码分组; tryHandle* 返回true表示已处理
 */
public abstract class ErrorCodeController<TaskType extends PaymentTask<Progress, TaskResult>, Progress, TaskResult extends PaymentTask.PaymentResult>
        extends ErrorHandlingController<TaskType, Progress, TaskResult> {
    public ErrorCodeController(Context context, TaskRegistry taskManager, TaskType task) {
        super(context, taskManager, task);
    }

    /**
     * Long-range codes reuse the short-group hook, so overriding tryHandleGroup1 also claims codes
     * 100000000-199999999.
     */
    protected final boolean tryHandleLongGroup1(String message, int code, TaskResult result) {
        return tryHandleGroup1(message, code, result);
    }

    @Override
    protected void onFinish(TaskResult taskResult) {
        // The onSuccess hook runs before the code is checked, so it also fires when the result
        // carries an error code.
        onSuccess(taskResult);

        int code = taskResult.mErrorCode;
        String desc = taskResult.mErrorDesc;

        if (code != CommonConstants.Mgc.SUCCESS) {
            // desc must be non-null here. PaymentTask fills it with optString, which yields an
            // empty string for a missing errDesc, and an empty description falls back to the
            // generic server-error string.
            String msg = desc.isEmpty() ? context.getResources().getString(
                    R.string.norlatix_error_server) : desc;
            // Example: code 3000002 with desc "timeout" becomes "3000002 : timeout". It lands in
            // the 3000000-3999999 branch and, with the default hooks, reaches onMessageError with
            // type 2.
            msg = code + " : " + msg;

            if (code >= 1000000 && code <= 1999999) {
                if (!tryHandleGroup1(msg, code, taskResult)) {
                    handleGroup1(msg, code, taskResult);
                }
            } else if (code >= 2000000 && code <= 2999999) {
                if (!tryHandleGroup2(msg, code, taskResult)) {
                    handleGroup2(msg, code, taskResult);
                }
            } else if (code >= 3000000 && code <= 3999999) {
                if (!tryHandleGroup3(msg, code, taskResult)) {
                    handleGroup3(msg, code, taskResult);
                }
            } else if (code >= 100000000 && code <= 199999999) {
                if (!tryHandleLongGroup1(msg, code, taskResult)) {
                    handleLongGroup1(msg, code, taskResult);
                }
            } else if (code >= 200000000 && code <= 299999999) {
                if (!tryHandleLongGroup2(msg, code, taskResult)) {
                    handleLongGroup2(msg, code, taskResult);
                }
            } else if (code >= 300000000 && code <= 399999999) {
                if (!tryHandleLongGroup3(msg, code, taskResult)) {
                    handleLongGroup3(msg, code, taskResult);
                }
            } else {
                // Codes outside every listed range reach handleDefault directly, with no try hook,
                // and get error type 6.
                handleDefault(msg, code, taskResult);
            }
        } else {
            onSuccessResult(taskResult);
        }
    }

    protected final void handleLongGroup1(String message, int code, TaskResult result) {
        onMessageError(message, 6, result);
    }

    protected final void handleLongGroup3(String message, int code, TaskResult result) {
        onMessageError(message, 2, result);
    }

    protected final void handleLongGroup2(String message, int code, TaskResult result) {
        onMessageError(message, 2, result);
    }

    protected final void handleDefault(String message, int code, TaskResult result) {
        onMessageError(message, 6, result);
    }

    protected final void handleGroup1(String message, int code, TaskResult result) {
        onMessageError(message, 6, result);
    }

    protected final void handleGroup3(String message, int code, TaskResult result) {
        if (code == 3000001) {
            onError3000001(message, result);
        } else {
            onMessageError(message, 2, result);
        }
    }

    protected final void handleGroup2(String message, int code, TaskResult result) {
        if (code == CommonConstants.Mgc.USER_INVALID_CALL_ERROR) {
            onError2000002(message, result);
        } else if (code == CommonConstants.Mgc.USER_ACCOUNT_FROZEN_ERROR) {
            onError2000001(message, result);
        } else if (code != CommonConstants.Mgc.USER_PAYPASS_FROZE_PAY_TODAY && code != CommonConstants.Mgc.USER_PAYPASS_FROZE_PAY_FOREVER) {
            if (code == CommonConstants.Mgc.USER_PROCESS_EXPIRED) {
                onError2000004(message, result);
            } else {
                onMessageError(message, 2, result);
            }
        } else {
            onError2010008(message, result);
        }
    }

    @Override
    protected boolean shouldHandle() {
        // Returning false from shouldCheck makes the parent's onTaskComplete skip the result
        // entirely, errors included.
        return shouldCheck();
    }

    @Override
    protected void onStart() {
        onFinishCheck();
    }

    protected void onError2000001(String message, TaskResult result) {
        onMessageError(message, 2, result);
    }

    /**
     * Unlike the other long-group hooks this one is not final, so subclasses may route long
     * group-3 codes apart from short ones.
     */
    protected boolean tryHandleLongGroup3(String message, int code, TaskResult result) {
        return tryHandleGroup3(message, code, result);
    }

    protected void onError2000004(String message, TaskResult result) {
        onMessageError(message, 2, result);
    }

    protected void onError3000001(String message, TaskResult result) {
        onMessageError(message, 2, result);
    }

    protected void onError2000002(String message, TaskResult result) {
        onMessageError(message, 8, result);
    }

    protected final boolean tryHandleLongGroup2(String message, int code, TaskResult result) {
        return tryHandleGroup2(message, code, result);
    }

    /** 错误码 2010008 或 2010009 */
    protected void onError2010008(String message, TaskResult result) {
        onMessageError(message, 2, result);
    }

    @Override
    protected void onSuccess(TaskResult result) {
    }

    protected abstract void onSuccessResult(TaskResult result);

    /**
     * These default hooks return false, so each group falls through to its handleGroup method
     * unless a subclass claims the code.
     */
    protected boolean tryHandleGroup1(String message, int code, TaskResult result) {
        return false;
    }

    protected boolean tryHandleGroup3(String message, int code, TaskResult result) {
        return false;
    }

    protected boolean shouldCheck() {
        return true;
    }

    protected boolean tryHandleGroup2(String message, int code, TaskResult result) {
        return false;
    }

    protected void onFinishCheck() {
    }
}
