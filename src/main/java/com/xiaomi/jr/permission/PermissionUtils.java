package com.xiaomi.jr.permission;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime-permission helpers of the app: grant checks, permission groups and their texts, the
 * "already requested" records that tell a permanently denied permission (to be granted in the
 * system settings) from one that can still be asked for, and the settings pages.
 */
public class PermissionUtils {
    public enum PermissionStatus {
        GRANTED,
        SHOULD_REQUEST_RUNTIME,
        SHOULD_REQUEST_SETTING
    }

    private static final String RECORDS_PREFS = "permission_request_records";

    /** Dangerous permissions by group, in display order. */
    private static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();
    /** Group -> {label, rationale}, set by the app. */
    private static Map<String, String[]> groupMessages = new HashMap<>();
    private static boolean rationaleDisabled;
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static {
        GROUPS.put(Manifest.permission_group.PHONE, Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE));
        GROUPS.put(Manifest.permission_group.LOCATION, Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
        GROUPS.put(Manifest.permission_group.CAMERA, Collections.singletonList(Manifest.permission.CAMERA));
        GROUPS.put(Manifest.permission_group.STORAGE, Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        GROUPS.put(Manifest.permission_group.CALENDAR, Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR));
        GROUPS.put(Manifest.permission_group.MICROPHONE, Collections.singletonList(Manifest.permission.RECORD_AUDIO));
        GROUPS.put(Manifest.permission_group.CONTACTS, Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS));
        GROUPS.put(Manifest.permission_group.SMS, Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS));
    }

    public static boolean canCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context, String permission) {
        return !canCheckPermission()
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** A group name is granted when all its permissions are. */
    public static boolean isGranted(Context context, String permissionOrGroup) {
        for (String permission : expandGroup(permissionOrGroup)) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** The permissions of a group; a single permission (or null) stands for itself. */
    public static List<String> expandGroup(String permissionOrGroup) {
        List<String> permissions = GROUPS.get(permissionOrGroup);
        if (permissions != null) {
            return new ArrayList<>(permissions);
        }
        List<String> single = new ArrayList<>();
        if (permissionOrGroup != null) {
            single.add(permissionOrGroup);
        }
        return single;
    }

    public static List<String> getGroupPermissions(String group) {
        List<String> permissions = GROUPS.get(group);
        return permissions != null ? permissions : Collections.emptyList();
    }

    public static String getPermissionGroup(Context context, String permission) {
        for (Map.Entry<String, List<String>> group : GROUPS.entrySet()) {
            if (group.getValue().contains(permission)) {
                return group.getKey();
            }
        }
        try {
            String group = context.getPackageManager().getPermissionInfo(permission, 0).group;
            return group != null ? group : permission;
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }

    public static boolean isPermissionSupported(Context context, String permission) {
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String[] getUngrantedPermissions(Context context, String[] permissions) {
        List<String> ungranted = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!hasPermission(context, permission) && !ungranted.contains(permission)) {
                    ungranted.add(permission);
                }
            }
        }
        return ungranted.toArray(new String[0]);
    }

    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        return getUngrantedPermissions(context, permissions);
    }

    public static void sortPermissions(List<String> permissions) {
        final List<String> order = new ArrayList<>();
        for (List<String> group : GROUPS.values()) {
            order.addAll(group);
        }
        Collections.sort(permissions, (a, b) -> {
            int ia = order.indexOf(a);
            int ib = order.indexOf(b);
            int byGroup = Integer.compare(ia < 0 ? Integer.MAX_VALUE : ia, ib < 0 ? Integer.MAX_VALUE : ib);
            return byGroup != 0 ? byGroup : a.compareTo(b);
        });
    }

    public static void setGroupMessages(Map<String, String[]> messages) {
        groupMessages = messages != null ? new HashMap<>(messages) : new HashMap<>();
    }

    /** Group -> {label, rationale}. */
    public static Map<String, String[]> getPermissionDescriptions() {
        return groupMessages;
    }

    public static String getPermissionName(Context context, String permission) {
        String[] texts = groupMessages.get(getPermissionGroup(context, permission));
        if (texts != null && texts.length > 0) {
            return texts[0];
        }
        try {
            CharSequence label = context.getPackageManager().getPermissionInfo(permission, 0)
                    .loadLabel(context.getPackageManager());
            return label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }

    public static String getPermissionMessage(Context context, String permission) {
        String[] texts = groupMessages.get(getPermissionGroup(context, permission));
        return texts != null && texts.length > 1 ? texts[1] : null;
    }

    /** Permission name -> {label, description}, one entry per group. */
    public static Map<String, CharSequence[]> getPermissionInfos(Context context, List<String> permissions) {
        Map<String, CharSequence[]> infos = new LinkedHashMap<>();
        List<String> groups = new ArrayList<>();
        for (String permission : permissions) {
            String group = getPermissionGroup(context, permission);
            if (groups.contains(group)) {
                continue;
            }
            groups.add(group);
            String message = getPermissionMessage(context, permission);
            infos.put(getPermissionName(context, permission), new CharSequence[]{
                    getPermissionName(context, permission), message != null ? message : ""});
        }
        return infos;
    }

    public static boolean isRationaleDisabled() {
        return rationaleDisabled;
    }

    public static void setRationaleDisabled(boolean disabled) {
        rationaleDisabled = disabled;
    }

    private static SharedPreferences records(Context context) {
        return context.getApplicationContext().getSharedPreferences(RECORDS_PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRequested(Context context, String permission) {
        return records(context).getBoolean(permission, false);
    }

    public static void setRequested(Context context, String permission, boolean requested) {
        records(context).edit().putBoolean(permission, requested).apply();
    }

    public static void resetRequestRecords(Context context) {
        records(context).edit().clear().apply();
    }

    /**
     * Granted; asked before and the system will no longer show its dialog (grant in settings);
     * or still to be asked at runtime.
     */
    public static PermissionStatus getPermissionStatus(Activity activity, String permission) {
        if (hasPermission(activity, permission)) {
            return PermissionStatus.GRANTED;
        }
        if (isRequested(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return PermissionStatus.SHOULD_REQUEST_SETTING;
        }
        return PermissionStatus.SHOULD_REQUEST_RUNTIME;
    }

    /** Clears the records of the permissions granted meanwhile (e.g. in the settings). */
    public static void updatePermissionStates(Context context) {
        for (String permission : records(context).getAll().keySet()) {
            if (hasPermission(context, permission)) {
                setRequested(context, permission, false);
            }
        }
    }

    public static void onPermissionSettingsResult(Context context) {
        updatePermissionStates(context);
    }

    public static void requestRequiredPermissions(Context context) {
        String[] ungranted = getUngrantedPermissions(context, REQUIRED_PERMISSIONS);
        if (ungranted.length > 0) {
            PermissionManager.requestMultiple(context, ungranted, null);
        }
    }

    private static Intent appSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    public static boolean canOpenPermissionSettings(Activity activity) {
        return appSettingsIntent(activity).resolveActivity(activity.getPackageManager()) != null;
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(appSettingsIntent(activity), requestCode);
        } catch (ActivityNotFoundException e) {
            MifiLog.d("no app settings page: " + e);
        }
    }

    public static void openPermissionSettings(Activity activity, int requestCode) {
        openAppSettings(activity, requestCode);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = appSettingsIntent(context);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MifiLog.d("no notification settings page: " + e);
        }
    }

    static final void firstLogCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void secondLogCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void thirdLogCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void fourthLogCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void fifthLogCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void sixthLogCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void seventhLogCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logRequestPermission(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logDenyPermission(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logOpenSetting(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /** Woven log bodies run by the PermissionHelper*LogClosure classes. */
    public static class PermissionHelper {
        static final void firstLogCall(PermissionHelper helper, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void secondLogCall(PermissionHelper helper, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void thirdLogCall(PermissionHelper helper, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }
    }
}
