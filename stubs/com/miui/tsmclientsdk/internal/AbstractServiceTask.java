// Stand-in for the secure-element (TSM) client SDK's task base: a future that a response
// completes. Not the vendor's code.
package com.miui.tsmclientsdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import com.miui.tsmclientsdk.OnProgressUpdateListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractServiceTask<T extends IInterface, R> {
    protected final Context mContext;
    protected final String mId;
    private final OnProgressUpdateListener mProgressListener;
    private final CountDownLatch mDone = new CountDownLatch(1);
    private Bundle mResult;
    private int mErrorCode;
    private String mErrorMsg;

    protected AbstractServiceTask(Context context, String id, boolean browserable,
            OnProgressUpdateListener progressListener, List<AbstractServiceTask> tasks) {
        mContext = context;
        mId = id != null ? id : UUID.randomUUID().toString();
        mProgressListener = progressListener;
        if (tasks != null) {
            tasks.add(this);
        }
    }

    protected abstract R getResponse();

    /** Waits for the response; an error response is thrown as an ExecutionException. */
    public Bundle getResult(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (!mDone.await(timeout, unit)) {
            throw new TimeoutException("tsm task " + mId + " timed out");
        }
        if (mResult == null) {
            throw new ExecutionException(new IllegalStateException(mErrorCode + ": " + mErrorMsg));
        }
        return mResult;
    }

    public class SimpleResponse implements ITaskResponse {
        private final String mResponseId;

        public SimpleResponse(String id) {
            mResponseId = id;
        }

        @Override
        public String getId() {
            return mResponseId;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            mErrorCode = errorCode;
            mErrorMsg = errorMsg;
            mDone.countDown();
        }

        @Override
        public void onProgress(int progress) {
            if (mProgressListener != null) {
                mProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onResult(Bundle result) {
            mResult = result;
            mDone.countDown();
        }
    }
}
