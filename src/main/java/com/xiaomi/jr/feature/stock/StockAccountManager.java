/*
 * Lazily created singleton that starts an SDK initialization once, reports its completion to
 * listeners and launches the account plugin. initialize creates the instance and posts the
 * asynchronous initialization with completeCallback; the callback sets initialized and notifies a
 * copy of the listener list. getInstance returns null until initialize has run, so callers must
 * call initialize first.
 */
package com.xiaomi.jr.feature.stock;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.xiaomi.jr.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockAccountManager {
    private static StockAccountManager instance = null;
    /**
     * Set only by the completion callback and never reset.
     */
    private boolean initialized = false;
    private List<CompleteListener> listeners = new ArrayList<>();
    private JalvirexInitializer.ICompleteCallback completeCallback = new JalvirexInitializer.ICompleteCallback() {
        @Override
        public void onCompleted() {
            // The flag is set before listeners run, so a listener that checks isInitialized
            // already sees true.
            initialized = true;
            if (!listeners.isEmpty()) {
                // iterate over a copy, listeners may remove themselves while being notified
                for (CompleteListener listener : new ArrayList<>(listeners)) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        }
    };

    private StockAccountManager() {
    }

    public static void initialize(final Application application) {
        // Only the first call creates the instance and starts initialization; the application
        // passed on later calls is ignored.
        if (instance == null) {
            instance = new StockAccountManager();
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    JalvirexInitializer.getInstance().initialzeForAsync(application, instance.completeCallback);
                }
            });
        }

    }

    public static StockAccountManager getInstance(){
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void addListener(CompleteListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CompleteListener listener) {
        listeners.remove(listener);
    }

    /**
     * Every launch carries "channel" = "xiaomi_jr"; because caller data is copied afterwards, a
     * "channel" key in data replaces it, e.g. {"channel":"a"} sends "a".
     */
    public void startAccountPlugin(Context context, @NonNull String url, Map<String, String> data) {
        Map<String, String> datas = new HashMap<>();
        datas.put("channel", "xiaomi_jr");
        if (data != null) {
            datas.putAll(data);
        }
        TKOpenPluginManager.start(context, url, "fxcAccountInfo", datas);
    }

    public interface CompleteListener {
        void onComplete();
    }
}
