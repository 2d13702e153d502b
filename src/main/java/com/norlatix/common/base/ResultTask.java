/*
 * Background task whose result object carries any PaymentException. runInBackground is sealed: it
 * runs the subclass runTask and, on a PaymentException, logs the exception and stores it in
 * result.mError.
 */
package com.norlatix.common.base;

import com.norlatix.common.data.Params;
import com.norlatix.common.error.PaymentException;

import java.io.Serializable;

public abstract class ResultTask<Progress, TaskResult extends ResultTask.ResultHolder> extends BackgroundTask<Progress, TaskResult> {
    public static class ResultHolder implements Serializable {
        public PaymentException mError;
    }

    public ResultTask(Class<TaskResult> resultClass) {
        super(resultClass);
    }

    public ResultTask(Class<TaskResult> resultClass, boolean parallel) {
        super(resultClass, parallel);
    }

    @Override
    protected final void runInBackground(Params params, TaskResult result) {
        try {
            runTask(params, result);
        } catch (PaymentException e) {
            e.log();
            // result must be non-null here, so subclasses must supply an instantiable result
            // class. Exception types other than PaymentException are not caught.
            result.mError = e;
        }
    }

    protected abstract void runTask(Params params, TaskResult result) throws PaymentException;
}
