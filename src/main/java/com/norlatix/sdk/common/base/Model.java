/*
 * Base for models that receive their Context, Session and a subscriber through init, and report
 * changes and errors to that subscriber tagged with a per-instance random UUID. The Context and
 * Session getters throw until init has run. release calls onRelease and then drops the subscriber,
 * so later notifications are skipped without error.
 */
package com.norlatix.sdk.common.base;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.data.Session;

import java.util.UUID;

public abstract class Model implements IModel {

    /**
     * Request id handed to the subscriber when notifyError is called without one.
     */
    private static final int ERROR_ID_DEFAULT = -1;

    private String mId;

    private transient Context mContext;

    private transient Session mSession;

    private transient ModelSubscriber mSubscriber;

    public Model() {
        this.mId = UUID.randomUUID().toString();
    }

    private void checkInLifecycle() {
        if (mContext == null) {
            throw new IllegalStateException("Do not call this method before onInit");
        }
    }

    @Override
    public Context getContext() {
        checkInLifecycle();
        return mContext;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public Session getSession() {
        checkInLifecycle();
        return mSession;
    }

    @Override
    public final void init(final Session session, ModelSubscriber subscriber) {
        // The context is taken from the session, and its being non-null is what checkInLifecycle
        // tests.
        this.mContext = session.getAppContext();
        this.mSession = session;
        this.mSubscriber = subscriber;

        // onInit runs only after all three fields are set, so subclasses may call getContext and
        // getSession inside it.
        onInit();
    }

    protected void onInit() {
    }

    public final void notifyChanged(int changeFlag) {
        notifyChanged(changeFlag, null);
    }

    public final void notifyChanged(int changeFlag, Bundle data) {
        // Subscribers always receive a non-null Bundle, which is empty when the caller passed
        // none.
        if (data == null) {
            data = new Bundle();
        }
        if (mSubscriber != null) {
            mSubscriber.onChanged(mId, changeFlag, data);
        }
    }

    public final void notifyError(int code, String msg, Throwable throwable) {
        notifyError(ERROR_ID_DEFAULT, code, msg, throwable);
    }

    public final void notifyError(int requestId, int code, String msg, Throwable throwable) {
        if (mSubscriber != null) {
            mSubscriber.onError(mId, requestId, code, msg, throwable);
        }
    }

    @Override
    public final void release() {
        onRelease();
        mSubscriber = null;
    }

    protected void onRelease() {
    }
}
