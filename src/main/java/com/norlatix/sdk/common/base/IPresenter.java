/*
 * Presenter contract covering init with context, session, arguments and saved state; attach,
 * resume and pause with an IView; saving state; handling request results; then detach and release.
 */
package com.norlatix.sdk.common.base;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.data.Session;

public interface IPresenter {
    void init(Context context, Session session, Bundle args, Bundle state);

    Context getContext();

    Session getSession();

    void resume(IView view);

    void pause();

    void detach();

    void save(Bundle outState);

    void handleResult(int requestCode, int resultCode, Bundle resultData);

    void attach(IView view);

    void release();

    String getId();
}
