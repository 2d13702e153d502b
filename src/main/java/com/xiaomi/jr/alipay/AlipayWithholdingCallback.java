/*
 * Receives the Alipay auth result for one hybrid request and logs the code, message and data
 * bundle. It then sends a WithholdingResult with the code and message back to that request.
 */
package com.xiaomi.jr.alipay;

import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;

import java.util.Map;

public class AlipayWithholdingCallback implements OpenAuthTask.Callback {

    private static final String LOG_TAG = "AlipayWithholding";

    private HybridRequest<Map<String, String>> request;

    public AlipayWithholdingCallback(HybridRequest<Map<String, String>> request) {
        this.request = request;
    }

    @Override
    public void onResult(int resultCode, String message, Bundle data) {
        MifiLog.d(LOG_TAG, "resultCode=" + resultCode);
        MifiLog.d(LOG_TAG, "message=" + message);
        MifiLog.d(LOG_TAG, "data=" + bundleToString(data));

        // With no request there is nowhere to reply, so the result is only logged.
        if (request == null) {
            return;
        }

        Alipay.WithholdingResult response = new Alipay.WithholdingResult();
        response.resultCode = resultCode;
        response.message = message;

        HybridUtils.sendResponse(request, new HybridResponse(response));
    }

    /**
     * Returns "null" for a null bundle and "" for an empty one; otherwise it writes one
     * "key=>value" line per entry, each ending in a newline.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }
}
