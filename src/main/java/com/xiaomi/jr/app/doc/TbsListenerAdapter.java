/*
 * Listens to QbSdk download and install events for QbSdkManager.initX5. The download callbacks
 * only log state in debug builds, while a finished install can end the pending attempt with
 * success.
 */
package com.xiaomi.jr.app.doc;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.MifiLog;

class TbsListenerAdapter implements TbsListener {
    final Context context;
    final ResultCallback callback;

    TbsListenerAdapter(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onDownloadFinish(int progress) {
        if (MifiLog.DEBUG) {
            MifiLog.d("onDownloadFinish " + progress + ". canLoad=" + QbSdk.canLoadX5(context) + ", coreInit=" + QbSdk.isTbsCoreInited());
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (MifiLog.DEBUG) {
            MifiLog.d("onDownloadProgress " + progress + ". canLoad=" + QbSdk.canLoadX5(context) + ", coreInit=" + QbSdk.isTbsCoreInited());
        }
    }

    @Override
    public void onInstallFinish(int progress) {
        if (MifiLog.DEBUG) {
            MifiLog.d("onInstallFinish " + progress + ". canLoad=" + QbSdk.canLoadX5(context) + ", coreInit=" + QbSdk.isTbsCoreInited());
        }
        // Only a progress value of 200 records the installed flag. Success is then sent only if
        // QbSdk can also load the core. Otherwise the manager's pending timeout reports the
        // outcome.
        if (progress == 200) {
            QbSdkManager.markX5Installed(context);
            if (QbSdkManager.isX5Ready(context)) {
                QbSdkManager.notifyResult(callback, true);
            }
        }
    }
}
