/*
 * Bridges sharing to hybrid web pages: one method reports whether sharing is available for the
 * given data, and another opens the share UI on the main thread and returns an empty response at
 * once. The outcome arrives later through the listener, which sends the sharer and result code
 * back to the stored request.
 */
package com.xiaomi.jr.feature.share;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.miui.share.OnShareResultListener;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;

@HybridFeature2("Share")
public class Share extends HybridPlugin {
    /**
     * Shared across calls; each share overwrites the stored request, so overlapping shares report
     * to the latest caller.
     */
    private ShareResultListener mOnShareResultListener = new ShareResultListener();

    @HybridMethod(paramClazz = String.class)
    public HybridResponse isShareAvailable(HybridRequest<String> sender) {
        return new HybridResponse(ShareController.isShareAvailable(
                HybridUtils.getActivity(sender), sender.getData()));
    }

    @HybridMethod(paramClazz = String.class)
    public HybridResponse share(HybridRequest<String> sender) {
        Activity activity = HybridUtils.getActivity(sender);
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return new HybridResponse.ExceptionResponse(sender, "activity not available");
        }

        //强制运行在ui线程
        activity.runOnUiThread(() -> {
            // The activity may finish before the posted task runs, so its liveness is checked
            // again.
            if (!ActivityStateChecker.isActivityAlive(activity)) {
                return;
            }

            // Stored before the share UI is shown, so any callback reaches this request.
            mOnShareResultListener.setRequest(sender);
            ShareController.setShareResultListener(mOnShareResultListener);
            ShareController.showShare(
                    activity,
                    sender.getData());
        });

        // Replies now; the real result is sent later by onShareResult.
        return HybridResponse.EMPTY;
    }

    private static class ShareResult {
        @SerializedName("sharer")
        public String sharer;

        @SerializedName("result")
        public int result;
    }

    private static class ShareResultListener implements OnShareResultListener {
        private HybridRequest sender;

        void setRequest(HybridRequest sender) {
            this.sender = sender;
        }

        @Override
        public void onShareResult(String sharer, int result) {
            ShareResult shareResult = new ShareResult();
            shareResult.sharer = sharer;
            shareResult.result = result;
            HybridUtils.sendResponse(sender, new HybridResponse(shareResult));
        }
    }
}
