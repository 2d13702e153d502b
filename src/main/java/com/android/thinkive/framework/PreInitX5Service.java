/*
 * Service that starts QbSdk's X5 environment initialization as soon as it is created, using the
 * application context and a callback that ignores both completion events; it cannot be bound.
 */
package com.android.thinkive.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.QbSdk;

public class PreInitX5Service extends Service {
    /**
     * Both callback methods are empty, so init results are not observed here.
     */
    QbSdk.PreInitCallback cb = new X5InitCallback();

    class X5InitCallback implements QbSdk.PreInitCallback {
        X5InitCallback() {
        }

        public void onViewInitFinished(boolean arg0) {
        }

        public void onCoreInitFinished() {
        }
    }

    /**
     * Returning null means clients cannot bind; the service can only be started.
     */
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        initX5();
    }

    private void initX5() {
        QbSdk.initX5Environment(getApplicationContext(), this.cb);
    }
}
