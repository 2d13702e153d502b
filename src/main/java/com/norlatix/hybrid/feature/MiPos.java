/*
 * Lets a web page read and change a stored merchant service status. Both methods use the
 * "mic_merchants" key with TtsSpeechHelper, so setStatus changes what getStatus later reports.
 * setStatus also starts or stops PushFrontService to match the new value.
 */
package com.norlatix.hybrid.feature;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norlatix.push.PushFrontService;
import com.norlatix.push.TtsSpeechHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.hybrid.HybridMode.Mode;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

@HybridFeature2("MiPos")
public class MiPos extends HybridPlugin {
    private final String TAG = "MiPos";

    private final String ACTION_RESPONSE = "result";
    /**
     * "1" stops the service; every other non-empty status starts it.
     */
    private final String SERVICE_TYPE_OFF = "1";

    @HybridMethod(mode = Mode.SYNC)
    public HybridResponse getStatus(HybridRequest request) {
        showLog("getStatus called");
        String serviceStatus = TtsSpeechHelper.getStatus(HybridUtils.getContext(request), "mic_merchants");
        showLog("current status : " + serviceStatus);
        return new HybridResponse(serviceStatus);
    }

    @HybridMethod(mode = Mode.SYNC, paramClazz = StatusParams.class)
    public HybridResponse setStatus(HybridRequest<StatusParams> request) {
        final StatusParams data = request.getData();
        showLog("param == " + data);
        // An empty status saves nothing and leaves the service alone; the reply is still EMPTY.
        if (!TextUtils.isEmpty(data.status)) {
            Context context = HybridUtils.getContext(request);
            TtsSpeechHelper.saveStatus(context, "mic_merchants", data.status);

            Intent intent = new Intent(context, PushFrontService.class);
            // The same intent, with operation 1, is used for both stopService and startService.
            intent.putExtra("operation", 1);
            if (!TextUtils.isEmpty(data.status) && SERVICE_TYPE_OFF.equals(data.status)) {
                context.stopService(intent);
                showLog("mipos stopped");
            } else {
                context.startService(intent);
                showLog("mipos started");
            }
        }
        return HybridResponse.EMPTY;
    }

    /**
     * Request body mapped by Gson; "status" is its only field.
     */
    private static class StatusParams {
        @SerializedName("status")
        String status;
    }

    private void showLog(String msg) {
        MifiLog.debug(TAG, " " + msg);
    }
}
