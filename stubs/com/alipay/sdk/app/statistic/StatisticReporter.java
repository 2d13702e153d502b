package com.alipay.sdk.app.statistic;

import android.content.Context;

import com.alipay.sdk.util.SdkLogUtil;

/**
 * Stand-in for the Alipay SDK's statistic reporter (an internal class the served
 * com.alipay.sdk:alipaysdk-android aar lacks). Alipay's statistics server can't be had, so a report
 * is only written to the SDK log.
 */
public final class StatisticReporter {
    private StatisticReporter() {
    }

    public static void report(Context context) {
        SdkLogUtil.log("statistic report from " + context.getPackageName());
    }
}
