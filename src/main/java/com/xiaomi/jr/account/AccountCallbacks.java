/*
 * Keeps weakly held login-result and refresh listeners and fires each registered listener once.
 * finish calls LoginNotifier.send only for Activity.RESULT_OK, then passes the code to every
 * result listener. clearSession clears the session first and then calls the refresh listeners.
 * Both notify paths empty their list, so a listener must register again to hear the next event.
 */
package com.xiaomi.jr.account;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.jr.common.utils.WeakReferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountCallbacks {
    /**
     * Listeners are held through weak references, so one that has been garbage collected is
     * skipped and dropped the next time its list is notified.
     */
    private final List<WeakReference<LoginCallback>> resultListeners;
    private final List<WeakReference<RefreshListener>> refreshListeners;

    public AccountCallbacks() {
        resultListeners = new ArrayList<>();
        refreshListeners = new ArrayList<>();
    }

    public void addResultListener(LoginCallback callback) {
        WeakReferences.addWeak(resultListeners, callback);
    }

    public void addRefreshListener(RefreshListener refreshListener) {
        WeakReferences.addWeak(refreshListeners, refreshListener);
    }

    public void finish(Context context, int code) {
        // Any other code, such as RESULT_CANCELED, skips LoginNotifier but still reaches the
        // result listeners.
        if (code == Activity.RESULT_OK) {
            LoginNotifier.send(context);
        }
        notifyResult(code);
    }

    public void clearSession(Context context){
        // Refresh listeners run only after SessionCleaner.clear returns.
        SessionCleaner.clear(context);
        notifyRefresh();
    }

    // Each listener is notified at most once and then removed.
    private void notifyResult(int code) {
        List<WeakReference<LoginCallback>> pending = new ArrayList<>(resultListeners);
        resultListeners.clear();
        for (Iterator<WeakReference<LoginCallback>> iterator = pending.iterator(); iterator.hasNext(); ) {
            WeakReference<LoginCallback> reference = iterator.next();
            LoginCallback callback = reference.get();
            if (callback != null) {
                // Listeners are taken off the list before callbacks run; a listener added from
                // inside the callback is kept for the next result.
                callback.onResult(code);
            }
            iterator.remove();
        }
    }

    private void notifyRefresh() {
        // Unlike notifyResult, this walks the live list and removes each entry as it goes, so the
        // list ends empty.
        for (Iterator<WeakReference<RefreshListener>> iterator = refreshListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<RefreshListener> reference = iterator.next();
            RefreshListener refreshListener = reference.get();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            iterator.remove();
        }
    }

    public interface LoginCallback {
        void onResult(int code);
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
