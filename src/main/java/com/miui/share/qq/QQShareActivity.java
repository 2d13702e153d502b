/*
 * Short-lived activity that runs one QQ or Qzone SDK share from its launch intent. It finishes
 * once the SDK returns its result, or at once when the intent cannot be shared.
 */
package com.miui.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.tauth.Tencent;

public class QQShareActivity extends Activity {
    /**
     * Kept in a field so that the listener given to the share can later receive the result in
     * onActivityResult; it stays null when no share was started.
     */
    private QQSdkShare.QQSdkShareUiListener mQQSdkShareUiListener;

    /**
     * Returns false for a null intent, an empty app id or any flag other than the two recognised
     * values; a missing flag reads as 0 and so is rejected. Once a flag matches, it returns true
     * without checking what QQSdkShare.share returned.
     */
    private boolean share(Intent shareIntent) {
        if (shareIntent != null) {
            String appId = shareIntent.getStringExtra("com.miui.share.extra.app_id");
            if (!TextUtils.isEmpty(appId)) {
                int flag = shareIntent.getIntExtra("com.miui.share.extra.flag", 0);
                // 65796: Qzone share, 65540: QQ share
                if (flag == 65796) {
                    mQQSdkShareUiListener = new QQSdkShare.QQSdkShareUiListener(true);
                    QQSdkShare.share(this, appId, shareIntent, true, mQQSdkShareUiListener);
                    return true;
                } else if (flag == 65540) {
                    mQQSdkShareUiListener = new QQSdkShare.QQSdkShareUiListener(false);
                    QQSdkShare.share(this, appId, shareIntent, false, mQQSdkShareUiListener);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!share(intent)) {
            finish();
        }
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        // A later intent is only passed to the tracking helper; it does not start another share.
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes used by the Tencent SDK for QQ and Qzone shares
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQSdkShareUiListener);
        }
        // Finishes on every result, including request codes that the SDK check does not match.
        finish();
    }
}
