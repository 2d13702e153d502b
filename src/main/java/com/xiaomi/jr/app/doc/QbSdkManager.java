/*
 * Brings up the X5 web core and reports one Boolean result per attempt to a callback. initX5 first
 * arms a main-thread timeout, then starts the QbSdk environment with adapter listeners and resumes
 * an unfinished download. The timeout and both adapters all report through notifyResult. Readiness
 * needs both the installed flag stored in the user_settings preferences and QbSdk.canLoadX5.
 */
package com.xiaomi.jr.app.doc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;

public class QbSdkManager {
    /**
     * True from the start of initX5 until notifyResult runs, so it both blocks a second start and
     * gates result delivery.
     */
    private static boolean sInitializing;
    private static boolean sEnvInitialized;
    private static String TBS_INSTALLED_KEY = "tbs_installed";
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    private static void writeInstalledFlag(Context context) {
        SharedPrefsUtils.putBoolean(context, "user_settings", TBS_INSTALLED_KEY, true);
    }

    /**
     * Marks the X5 core as installed.
     */
    static void markX5Installed(Context context) {
        writeInstalledFlag(context);
    }

    /**
     * A stored flag without a loadable core counts as not ready, and so does a loadable core
     * without the flag.
     */
    public static boolean isX5Ready(Context context) {
        return readInstalledFlag(context) && QbSdk.canLoadX5(context);
    }

    private static boolean readInstalledFlag(Context context) {
        return SharedPrefsUtils.getBooleanOrFalse(context, "user_settings", TBS_INSTALLED_KEY);
    }

    private static void postResultWithTimeout(final Context context, int timeout, final ResultCallback<Boolean> callback) {
        // Drops any earlier pending timeout, so after repeated calls only the latest timeout
        // fires.
        sHandler.removeCallbacksAndMessages(null);
        sHandler.postDelayed(() -> {
            notifyResult(callback,isX5Ready(context));
        },timeout);
    }

    public static void initX5(final Context context, int timeout, final ResultCallback<Boolean> callback) {
        postResultWithTimeout(context, timeout, callback);
        // A call during an attempt still re-arms the timeout above, but it does not restart the
        // SDK.
        if (sInitializing) {
            return;
        }

        sInitializing = true;
        if (!sEnvInitialized && QbSdk.canLoadX5(context)) {
            //X5 core is already loadable through another sdk, mark it as installed
            MifiLog.i("QbSdk has been initialized by other sdk. setX5CoreInstalled");
            writeInstalledFlag(context);
        }

        if (isX5Ready(context)) {
            notifyResult(callback, true);
            return;
        }

        QbSdk.setDownloadWithoutWifi(false);
        //init Tbs sdk and set download listener
        QbSdk.setTbsListener(new TbsListenerAdapter(context, callback));

        PreInitCallbackAdapter cb = new PreInitCallbackAdapter(context, callback);
        try {
            QbSdk.initX5Environment(context, cb);
        } catch (Exception e) {
            MifiLog.w("initX5Environment failed", e);
        }
        sEnvInitialized = true;
        if (MifiLog.DEBUG) {
            MifiLog.d("initX5Environment. canLoad=" + QbSdk.canLoadX5(context) + ", coreInit=" + QbSdk.isTbsCoreInited());
        }

        // The download is resumed only while the flag is missing and TbsDownloader says one is
        // needed.
        if (!readInstalledFlag(context) && TbsDownloader.needDownload(context, false)) {
            //last download not finished, resume it
            MifiLog.d("resume x5 core downloading");
            TbsDownloader.startDownload(context);
        }
    }

    static void notifyResult(ResultCallback<Boolean> callback, boolean result) {
        // Outside an attempt the result is dropped. Only a true result cancels the timeout. Either
        // way the flag is cleared, so later reports are ignored until initX5 runs again.
        if (sInitializing) {
            //check initialize flag to make sure it's called only once in specific time
            if (result) {
                sHandler.removeCallbacksAndMessages(null);
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }
        sInitializing = false;
    }

}
