/*
 * Holds the Context and Session a presenter hands it and wires models to them. subscribe
 * initialises a model and records it, unsubscribe removes one and releases it, and release
 * releases every recorded model and empties the list. init must come first, or subscribe and
 * unsubscribe throw.
 */
package com.norlatix.sdk.common.base;

import android.content.Context;

import com.norlatix.common.data.Session;

import java.util.LinkedList;

import static guard.base.Checks.checkNotNull;

class ModelRegistry {

    private Context mContext;

    private Session mSession;

    private final LinkedList<IModel> mModels = new LinkedList<>();

    public ModelRegistry() {

    }

    private void checkInLifecycle() {
        if (mContext == null) {
            throw new IllegalStateException("Do not call this method before onInit");
        }
    }

    public final void init(Context context, Session session) {
        // Only the application context is kept, so the registry does not hold an Activity passed
        // in.
        this.mContext = context.getApplicationContext();
        this.mSession = session;
    }

    public final void release() {
        for (IModel model : mModels) {
            model.release();
        }
        mModels.clear();
    }

    public final void subscribe(IModel model, IModel.ModelSubscriber subscriber) {
        checkInLifecycle();
        checkNotNull(model);

        model.init(mSession, subscriber);
        mModels.add(model);
    }

    public final void unsubscribe(IModel model) {
        checkInLifecycle();
        checkNotNull(model);

        mModels.remove(model);
        model.release();
    }

}
