/*
 * Hybrid plugin method exposed to web pages as CodePay.startCodePay; it opens a fixed deeplink
 * from the hosting activity and answers with an empty response.
 */
package com.xiaomi.jr.feature.codepay;

import android.app.Activity;

import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

@HybridFeature2("CodePay")
public class CodePay extends HybridPlugin {
    public static final String CODEPAY_DEEPLINK = "https://api.pay.example/app/codepay";

    @HybridMethod(paramClazz = String.class)
    public HybridResponse startCodePay(HybridRequest<String> request) {
        Activity activity = HybridUtils.getActivity(request);
        // The request's activity may already be finishing or destroyed; in that case an exception
        // response goes back to the page instead of opening anything.
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return new HybridResponse.ExceptionResponse(request, "activity not available");
        }

        // The string parameter of the request is not read; every call opens the same link.
        DeeplinkUtils.openDeeplink(activity, null, CODEPAY_DEEPLINK);
        return HybridResponse.EMPTY;
    }
}
