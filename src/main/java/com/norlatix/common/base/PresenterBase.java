/*
 * Base state for a presenter: the session, the context taken from it, a random UUID fixed at
 * construction, and a view the owner sets and clears.
 */
package com.norlatix.common.base;

import android.content.Context;

import com.norlatix.common.data.Session;

import java.util.UUID;

public abstract class PresenterBase<V> implements PresenterMarker {
    private V view;
    private Session session;
    private Context context;
    private String uuid;

    public PresenterBase(Session session) {
        guard.base.Checks.checkNotNull(session);
        uuid = UUID.randomUUID().toString();
        context = session.getContext();
        this.session = session;
    }

    public void setView(V view) {
        this.view = view;
    }

    /**
     * Throws IllegalStateException instead of returning null.
     */
    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("context is empty");
        }

        return context;
    }

    public String getUuid() {
        return uuid;
    }

    public Session getSession() {
        if (session == null) {
            throw new IllegalStateException("session is empty");
        }

        return session;
    }

    /**
     * Returns null before setView is called and after clearView.
     */
    public V getView() {
        return view;
    }

    public void clearView() {
        view = null;
    }
}
