package com.xiaomi.jr.feature.webview;

import android.os.Build;

import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.web.WebFragment;

/**
 * WebView 控制接口
 */

@HybridFeature2("WebView")
public class WebView extends HybridPlugin {

    /**
     * The boolean from the page is handed straight back through ACTION_CLEAR_HISTORY; nothing on
     * the native side clears history here.
     */
    @HybridMethod(paramClazz = Boolean.class)
    public HybridResponse clearHistory(HybridRequest<Boolean> request) {
        HybridUtils.invokeCallback(request, WebFragment.ACTION_CLEAR_HISTORY, request.getData());
        return HybridResponse.EMPTY;
    }

    @HybridMethod
    public HybridResponse isWebRTCSupported(HybridRequest request) {
        // WebRTC is reported as supported only on API 21 (Lollipop) and above.
        return new HybridResponse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
}
