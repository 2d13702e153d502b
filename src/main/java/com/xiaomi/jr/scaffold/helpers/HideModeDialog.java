/*
 * Shows a two-button dialog during a permission request. Cancel reports the requested permissions
 * to the callback as denied, while the positive button opens a settings screen in a fixed package.
 */
package com.xiaomi.jr.scaffold.helpers;

import android.content.Context;
import android.content.Intent;

import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.permission.PermissionRequest;
import com.xiaomi.jr.scaffold.R;

public class HideModeDialog {

    private static String INVISIBLE_SETTING_ACTION = "com.miui.securitycenter.action.INVISIBLE_SETTING";

    private HideModeDialog() {
    }

    /**
     * 显示关闭隐身模式的对话框
     *
     * @param context  当前上下文
     * @param callback 对应显示弹窗的callback
     */
    public static void showHideModeAlert(
            final Context context,
            final PermissionRequest.PermissionCallback callback,
            final String[] permissions) {
        DialogManager.show(new AlertDialog.Builder(context)
                .setTitle(R.string.hide_mode_title)
                .setMessage(R.string.hide_mode_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (null != callback) {
                        // onDenied is posted through ThreadUtils.post rather than called inline. A
                        // null callback is skipped, but the click is still tracked.
                        ThreadUtils.post(() -> callback.onDenied(permissions));
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setPositiveButton(R.string.hide_mode_button_close, (dialog, which) -> {
                    Intent intent = new Intent(INVISIBLE_SETTING_ACTION);
                    intent.setPackage("com.miui.securitycenter");
                    // NEW_TASK lets the activity start from a context that may not be an Activity.
                    // This path never calls the callback, so the requester gets no result from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Any failure to start the screen, such as no matching activity, is
                        // swallowed, so the click is still tracked below.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // do nothing
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).create(), context, "hide_mode_alert");
    }
}
