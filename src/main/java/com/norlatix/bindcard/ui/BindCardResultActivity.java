/*
 * Receives the end of a bind-card flow as an activity. It posts a BindCardResult, built with
 * RESULT_OK and the launching intent, through EventBusUtils, and finishes at once.
 */
package com.norlatix.bindcard.ui;

import android.os.Bundle;

import com.norlatix.bindcard.result.BindCardResult;
import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.eventbus.EventBusUtils;
import com.norlatix.common.util.WalletLogger;

/**
 * 绑卡完成的消息接受类。
 * 本类使用EventBus来发送绑卡结果。
 */
public class BindCardResultActivity extends BaseActivity {
    private static final String TAG = "BindCardResultActivity";

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        WalletLogger.debug(TAG, "handle create");

        // The caller is read only for logging, so any exception is caught and logged, and the
        // result is still posted.
        try {
            String callerInfo = "caller package : " + getCallingPackage() + " ; act : " +
                    getCallingActivity();
            WalletLogger.debug(TAG, "caller : " + callerInfo);
        } catch (Exception e) {
            WalletLogger.debug(TAG, "get caller failed");
        }
        EventBusUtils.post(new BindCardResult(18,
            RESULT_OK, 1, getIntent()));
        finish();
    }

}
