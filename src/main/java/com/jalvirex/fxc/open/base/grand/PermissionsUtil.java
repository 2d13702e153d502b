package com.jalvirex.fxc.open.base.grand;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Names of permissions as the account-opening dialogs show them, and the jump to the app's
 * permission settings.
 */
public class PermissionsUtil {

    /** The display names of the permissions, joined by "、", each name once. */
    public static String getPermissionsNameStr(Context context, List<String> permissions) {
        // A LinkedHashSet keeps first-seen order and drops repeats, so fine and coarse location
        // appear as one name.
        Set<String> names = new LinkedHashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                names.add(getPermissionName(permission));
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(name);
        }
        return builder.toString();
    }

    private static String getPermissionName(String permission) {
        // Null yields an empty name, which still takes a place in the joined text.
        if (permission == null) {
            return "";
        }
        switch (permission) {
            case "android.permission.CAMERA":
                return "摄像头权限";
            case "android.permission.RECORD_AUDIO":
                return "麦克风权限";
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                return "位置权限";
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "存储权限";
            case "android.permission.READ_PHONE_STATE":
                return "设备和网络信息";
            default:
                // Other permissions show their last dotted part, e.g.
                // android.permission.CALL_PHONE gives CALL_PHONE; a name without a dot is shown
                // whole.
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }

    /** Opens this app's page in the system settings, where its permissions can be turned on. */
    public static void startSystemPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
