package com.xiaomi.jr.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback bound to a screen: results arrive only while the fragment or activity is
 * still there (a null host always gets them). A body goes to onResponse; an HTTP error or a failed call goes to onFailure.
 */
public abstract class HttpLogger<T> implements Callback<T> {
    /**
     * Weak references let a pending call avoid keeping a closed screen in memory.
     */
    private final WeakReference<Fragment> fragmentRef;
    private final WeakReference<Activity> activityRef;

    public HttpLogger(Fragment fragment) {
        fragmentRef = fragment != null ? new WeakReference<>(fragment) : null;
        activityRef = null;
    }

    public HttpLogger(Activity activity) {
        fragmentRef = null;
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /**
     * A fragment is alive while it is added and not detached. An activity is alive while it is
     * neither finishing nor destroyed.
     */
    private boolean isHostAlive() {
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            return fragment != null && fragment.isAdded() && !fragment.isDetached();
        }
        if (activityRef != null) {
            Activity activity = activityRef.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (!isHostAlive()) {
            logDebug(this, "host gone, response dropped: " + call.request().url(), new String[0], null);
            return;
        }
        T body = response.body();
        // A non-2xx answer, or a 2xx answer with no body, is passed to onFailure with the HTTP
        // code and message.
        if (response.isSuccessful() && body != null) {
            onResponse(call, body);
        } else {
            onFailure(response.code(), response.message(), body, new Throwable("HTTP " + response.code()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        // The failure is logged even when the host is gone, but onFailure is only called while the
        // host is alive. Its code is then -1.
        logError(this, "request failed: " + call.request().url(), t, new String[0], null);
        if (isHostAlive()) {
            onFailure(-1, t.getMessage(), null, t);
        }
    }

    protected abstract void onResponse(Call<T> call, T body);

    public abstract void onSuccess(T body);

    public abstract void onFailure(int code, String message, T body, Throwable throwable);

    // Bodies of the log calls that the log aspect wraps.
    static final void logInfo(HttpLogger logger, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void logDebug(HttpLogger logger, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logError(HttpLogger logger, String message, Throwable t, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, t, options);
    }
}
