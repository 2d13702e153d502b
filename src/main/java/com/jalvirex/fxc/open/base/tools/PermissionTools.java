/*
 * Turns a list of Android permission names into a PermissionDialog with icons and Chinese titles,
 * and tells a listener which permissions are still not granted when the user taps a button. The
 * system config value "FXC.needPermissionDescription" decides the mode: only "1" shows the
 * explanation dialog, and any other value or a missing one asks for the permissions directly with
 * no dialog.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.view.View;

import com.android.jalvirex.framework.config.ConfigManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;
import com.jalvirex.fxc.open.base.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionTools {
    /**
     * 返回未被授予的权限
     */
    public static List<String> isNotGranted(Context context, String[] permissions) {
        List<String> list = null;
        if (permissions != null) {
            list = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (!TKPermission.isGranted(permissions[i], context)) {
                    list.add(permissions[i]);
                }
            }
        }
        return list;
    }

    /**
     * Same as the four-argument form with no button listener, so only the permission callback
     * reports results.
     */
    public static void showPermissionDescription(final Context context, final String[] permission, final IPermissionCallback callback) {
        showPermissionDescription(context, permission, callback, null);
    }

    /**
     * 显示权限说明的弹窗
     */
    public static void showPermissionDescription(final Context context, final String[] permission, final IPermissionCallback callback, final PermissionDialogListener dialogListener) {
        String needPermissionDescription = ConfigManager.getInstance().getSystemConfigValue("FXC.needPermissionDescription");

        PermissionDialog.Build build = new PermissionDialog.Build(context);
        // Only five permission names get an item. Any other name is neither listed nor asked for,
        // because the dialog asks only for added items, and a repeated name adds a repeated row.
        for (int i = 0; i < permission.length; i++) {
            String strPermission = permission[i];
            if ("android.permission.READ_PHONE_STATE".equals(strPermission)) {
                build.addPermissionItem(new PermissionDialog.PermissionItem("android.permission.READ_PHONE_STATE",
                        R.drawable.fxc_kh_ico_permission_info, "设备和网络信息", context.getString(R.string.fxc_kh_permission_des_read_phone_state)));
            } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(strPermission)) {
                build.addPermissionItem(new PermissionDialog.PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE",
                        R.drawable.fxc_kh_ico_permission_sd, "存储权限", context.getString(R.string.fxc_kh_permission_des_write_external_storage)));
            } else if ("android.permission.CAMERA".equals(strPermission)) {
                build.addPermissionItem(new PermissionDialog.PermissionItem("android.permission.CAMERA",
                        R.drawable.fxc_kh_ico_permission_camera, "摄像头权限", context.getString(R.string.fxc_kh_permission_des_camera)));
            } else if ("android.permission.RECORD_AUDIO".equals(strPermission)) {
                build.addPermissionItem(new PermissionDialog.PermissionItem("android.permission.RECORD_AUDIO",
                        R.drawable.fxc_kh_ico_permission_audio, "麦克风权限", context.getString(R.string.fxc_kh_permission_des_record_audio)));
            } else if ("android.permission.ACCESS_FINE_LOCATION".equals(strPermission)) {
                build.addPermissionItem(new PermissionDialog.PermissionItem("android.permission.ACCESS_FINE_LOCATION",
                        R.drawable.fxc_kh_ico_permission_local, "位置权限", context.getString(R.string.fxc_kh_permission_des_location)));
            }
        }

        // The dialog cannot be dismissed by back or outside touch, so the user must press one of
        // the two buttons. Only the not-yet-granted items are listed, and the positive button also
        // starts the request.
        final PermissionDialog permissionDialog =
                build.setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .doRequest(true)
                        .showDeniedPermission(true)
                        .justPermission(needPermissionDescription != null ? !needPermissionDescription.equals("1") : true)
                        .setPermissionCallback(callback)
                        .show();

        // A null result means no dialog exists, so there are no buttons to label or listen to.
        if (null != permissionDialog) {
            permissionDialog.setPositiveButton("知晓", new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Runs after the built-in handler has already started the permission request,
                    // so the list passed on is computed after that request is issued.
                    permissionDialog.dismiss();
                    if (dialogListener != null) {
                        dialogListener.onClickPositive(isNotGranted(context, permission));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            permissionDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The negative path never asks for permissions; it reports the ungranted list
                    // and only then closes the dialog.
                    if (dialogListener != null) {
                        dialogListener.onClickNegative(isNotGranted(context, permission));
                    }
                    permissionDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Both methods receive the result of isNotGranted for the original input array, so names that
     * have no item can appear in the list.
     */
    public interface PermissionDialogListener {
        public void onClickPositive(List<String> notGrantedPermissions);

        public void onClickNegative(List<String> notGrantedPermissions);
    }
}
