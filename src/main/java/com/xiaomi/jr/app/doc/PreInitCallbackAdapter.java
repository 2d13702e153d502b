/*
 * Receives the QbSdk pre-init callbacks that QbSdkManager.initX5 registers. When core init
 * finishes and the X5 core is ready, it sends success through the shared notifyResult. View init
 * only logs state in debug builds.
 */
package com.xiaomi.jr.app.doc;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.MifiLog;

class PreInitCallbackAdapter implements QbSdk.PreInitCallback {
    final Context context;
    final ResultCallback callback;

    PreInitCallbackAdapter(final Context context, final ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCoreInitFinished() {
        if (MifiLog.DEBUG) {
            MifiLog.d("onCoreInitFinished. canLoad=" + QbSdk.canLoadX5(context) + ", coreInit=" + QbSdk.isTbsCoreInited());
        }
        // If the core is not ready, nothing is sent here, and the result is left to the manager's
        // timeout or the install listener.
        if (QbSdkManager.isX5Ready(context)) {
            QbSdkManager.notifyResult(callback, true);
        }
    }

    @Override
    public void onViewInitFinished(boolean result) {
        if (MifiLog.DEBUG) {
            MifiLog.d("onViewInitFinished " + result + ". canLoad=" + QbSdk.canLoadX5(context) + ", coreInit=" + QbSdk.isTbsCoreInited());
        }
    }
}
