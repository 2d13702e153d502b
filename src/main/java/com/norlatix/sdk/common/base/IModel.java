/*
 * Contract for a model bound to a Session, where init supplies the session and a subscriber
 * through which the model reports changes and errors tagged with its id, until release.
 */
package com.norlatix.sdk.common.base;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.data.Session;

public interface IModel {

    Context getContext();

    void init(Session session, ModelSubscriber subscriber);

    Session getSession();

    String getId();

    void release();

    /**
     * model运行时的事件
     */
    interface ModelSubscriber {
        void onChanged(String id, int event, Bundle args);
        void onError(String id, int event, int errorCode, String errorDesc, Throwable throwable);
    }
}
