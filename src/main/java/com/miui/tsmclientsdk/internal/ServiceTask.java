/*
 * Specializes AbstractServiceTask with IMiTsmResponse as the response type. The shorter
 * constructors chain to the full one, passing null for id, progress listener and task list, and
 * false for browserable. getResponse hands out a binder stub bound to the task's mId, and each
 * stub call is forwarded to a SimpleResponse tied to this task.
 */
package com.miui.tsmclientsdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.miui.tsmclientsdk.IMiTsmResponse;
import com.miui.tsmclientsdk.OnProgressUpdateListener;

import java.util.List;

public abstract class ServiceTask<T extends IInterface> extends AbstractServiceTask<T, IMiTsmResponse> {

    protected ServiceTask(Context context) {
        this(context, false);
    }

    protected ServiceTask(Context context, boolean browserable) {
        this(context, browserable, null);
    }

    protected ServiceTask(Context context, boolean browserable, OnProgressUpdateListener progressListener) {
        this(context, null, browserable, progressListener, null);
    }

    protected ServiceTask(Context context, String id, boolean browserable, OnProgressUpdateListener progressListener, List<AbstractServiceTask> tasks) {
        super(context, id, browserable, progressListener, tasks);
    }

    @Override
    protected IMiTsmResponse getResponse() {
        // A new stub on every call, carrying the current mId.
        return new IMiTsmResponseImpl(mId);
    }

    private class IMiTsmResponseImpl extends IMiTsmResponse.Stub {
        private final SimpleResponse mSimpleResponse;

        IMiTsmResponseImpl() {
            this(null);
        }

        IMiTsmResponseImpl(String id) {
            // SimpleResponse is created against the enclosing task instance; the stub itself holds
            // no state beyond it and only delegates.
            mSimpleResponse = ServiceTask.this.new SimpleResponse(id);
        }

        @Override
        public String getId() throws RemoteException {
            return mSimpleResponse.getId();
        }

        @Override
        public void onResult(Bundle bundle) throws RemoteException {
            mSimpleResponse.onResult(bundle);
        }

        @Override
        public void onError(int errorCode, String errorMsg) throws RemoteException {
            mSimpleResponse.onError(errorCode, errorMsg);
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
            mSimpleResponse.onProgress(progress);
        }
    }
}
