/*
 * Throttles statistic reports: reportIfDue initializes SDK settings, then calls the reporter only
 * when at least 600 seconds of elapsed realtime have passed since the last report, and
 * setLogCallback hands the callback to the SDK log utility.
 */
package com.alipay.sdk.interior;

import android.content.Context;
import android.os.SystemClock;

import com.alipay.sdk.app.statistic.StatisticReporter;
import com.alipay.sdk.sys.SdkSettings;
import com.alipay.sdk.util.SdkLogUtil;

public class Log {
    /**
     * Seconds since boot at the last report; it starts at 0, so a device up for 300 seconds gives
     * 300 - 0 < 600 and no report yet.
     */
    private static long lastReportTime;

    public interface ISdkLogCallback {
        void onLog(String str);
    }

    public static void setLogCallback(ISdkLogCallback callback) {
        SdkLogUtil.setCallback(callback);
    }

    public static boolean reportIfDue(Context context) {
        try {
            SdkSettings.getInstance().init(context);
            long elapsed = SystemClock.elapsedRealtime() / 1000;
            // Report at most once every 600 seconds.
            if (elapsed - lastReportTime < 600) {
                return false;
            }
            // Stamped before reporting, so a report that throws still waits a full interval before
            // the next attempt.
            lastReportTime = elapsed;
            StatisticReporter.report(context);
            return true;
        } catch (Exception e) {
            SdkLogUtil.printException(e);
            return false;
        }
    }
}
