package com.syvonix.lib.applet.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

/**
 * One module of the JS APIs offered to a mini-program: it names the events it answers in apis()
 * and answers each call through invoke; the host hands it the page's lifecycle.
 */
public abstract class BaseApi {
    /** Posts results of worker-thread calls back on the main thread. */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Context context;

    public BaseApi(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Every name returned is registered to this module, and invoke receives the one that was
     * called as event.
     */
    public abstract String[] apis();

    public abstract void invoke(String event, JSONObject param, ICallback callback);

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Receives the callback of the call that started the screen, so the answer reaches that call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
    }
}
