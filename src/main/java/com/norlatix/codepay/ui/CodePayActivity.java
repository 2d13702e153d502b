/*
 * Hosts the code-pay screen and guards its window. On creation it runs the permission check. When
 * every permission is granted but the device OAID is empty, it shows a dialog whose only button
 * closes the activity. FLAG_SECURE keeps the window out of screenshots and non-secure displays.
 */
package com.norlatix.codepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.norlatix.codepay.R;
import com.norlatix.codepay.permission.PermissionHelper;
import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.data.DeviceInfo;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.dialog.DialogManager;

public class CodePayActivity extends BaseActivity {

    @Override
    protected void doNewIntent(Intent intent) {
        // The base class handles the intent first; the relaunch below applies only when the
        // activity is already finishing.
        super.doNewIntent(intent);

        // Activity 正在结束时，重新启动以处理新的 Intent
        if (this.isFinishing()) {
            startActivity(intent);
        }
    }

    @Override
    protected void handleCreate(@Nullable Bundle arguments) {
        super.handleCreate(arguments);

        PermissionHelper.checkPermissions(this, grantedAll -> {
            // 权限已授予但获取不到 oaid 时，提示用户
            if (grantedAll && TextUtils.isEmpty(DeviceInfo.getOaid())) {
                showUnableToGetOaidDialog();
            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void showUnableToGetOaidDialog() {
        // The dialog is built from the activity context and is handed to
        // DialogManager to show.
        Context context = this;

        String message = context.getString(R.string.jr_norlatix_unable_to_get_oaid_imei);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.jr_norlatix_alert_confirm, (dialog, which) -> {
                    // Confirming ends the activity rather than only dismissing the dialog, and the
                    // tap is logged afterwards.
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .create();

        // The string is the tag DialogManager receives along with the dialog.
        DialogManager.showDialog(alertDialog, context, "codepay alert");
    }
}
