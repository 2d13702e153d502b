package com.norlatix.common.task;

import android.content.Context;

import com.norlatix.common.error.ErrorInfo;
import com.norlatix.common.error.ServerException;

import rx.Subscriber;

/**
 * Base class for subscriber block, you should wrap your own handler of error through this class.
 *
 * @param <R> type of result.
 */
public abstract class BaseSubscriber<R> extends Subscriber<R> {
    private Context appContext;
    private ErrorHandler errorHandler;
    private SafeAction<R> valueHandler;

    public BaseSubscriber(Context context) {
        // Only the application context is kept, so a subscriber does not hold an Activity or other
        // short-lived context.
        appContext = context.getApplicationContext();
        errorHandler = new ErrorHandler(appContext) {
            @Override
            protected void onFailure(int code, String message, Throwable error) {
                BaseSubscriber.this.onFailure(code, message, error);
            }

            @Override
            protected boolean onServerError(int code, String message, ServerException exception) {
                // The return value follows handleServerError: true means this subscriber has dealt
                // with the server error itself.
                return BaseSubscriber.this.handleServerError(code, message, exception);
            }
        };

        valueHandler = new SafeAction<R>() {
            @Override
            protected void handle(R result) {
                BaseSubscriber.this.onResult(result);
            }
        };

    }

    @Override
    public void onCompleted() {
        // override in subclass if required.
    }

    /**
     * Final so that every result passes through SafeAction; subclasses receive it in onResult.
     */
    @Override
    public final void onNext(R r) {
        // An exception thrown in onResult is rethrown as IllegalStateException.
        valueHandler.call(r);
    }

    public ErrorInfo getErrorInfo() {
        return errorHandler.getInfo();
    }

    /**
     * Final so that every error is routed through ErrorHandler, which calls onFailure or
     * handleServerError.
     */
    @Override
    public final void onError(Throwable error) {
        errorHandler.call(error);
    }

    /**
     * Get a chance to handle the error except generic type.
     *
     * @param code regular error code (networkError/parsingError/unknownError)
     * @param message description
     * @param error original error.
     */
    protected void onFailure(int code, String message, Throwable error) {

    }

    /**
     * Handle the error from server.
     *
     * @param code internal server error code.
     * @param message error message
     * @param fullException exception containing all details.
     * @return true if original handler should be ignored.
     */
    protected boolean handleServerError(int code, String message, ServerException fullException) {
        return false;
    }

    protected void onResult(R result) {
    }

}
