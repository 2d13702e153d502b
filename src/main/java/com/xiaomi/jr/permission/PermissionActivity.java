/*
 * Runs one permission request for a PermissionRequest found in ObjectRegistry. onCreate merges
 * necessary and optional permissions and splits them into those the system can still prompt for
 * and those needing the app settings screen. The first group is requested; the settings dialog
 * follows on the next resume, or at once when that group is empty. A system result, a return from
 * settings, a cancel or a configuration change leads to finishWithResult, which logs stats, posts
 * the callback and finishes. Each step is also logged through MifiLogAspect with join-point parts
 * built once at class load.
 */
package com.xiaomi.jr.permission;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.lifecycle.ForegroundListener;
import com.xiaomi.jr.common.lifecycle.ObjectRegistry;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.WindowUtils;
import com.xiaomi.jr.stats.EventTracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transparent host that asks for runtime permissions or sends the user to app settings. The result
 * reaches the PermissionRequest registered under the id passed in the intent.
 */
public class PermissionActivity extends FragmentActivity implements ForegroundListener {

    /**
     * Intent keys read in onCreate; either permission array may be absent, and a missing request
     * id reads as 0.
     */
    public static final String EXTRA_NECESSARY_PERMISSIONS = "necessary_permissions";
    public static final String EXTRA_UNNECESSARY_PERMISSIONS = "unnecessary_permissions";
    public static final String EXTRA_FEATURE = "feature";
    public static final String EXTRA_SCENE = "scene";
    public static final String EXTRA_REQUEST_OBJECT_ID = "request_object_id";

    /**
     * Request codes that tell the system prompt result apart from the return from app settings.
     */
    private static final int REQUEST_RUNTIME_PERMISSIONS = 1;
    private static final int REQUEST_SETTING = 2;

    /**
     * Key into ObjectRegistry; the request is looked up at each use rather than held, and
     * onDestroy unregisters the key.
     */
    private Integer requestObjectId;
    /**
     * Necessary then optional raw permissions, with duplicates kept, as built by mergePermissions.
     */
    private String[] permissions;
    /**
     * Maps a permission's display name to true when a necessary permission has that name, and to
     * false when only optional ones do.
     */
    private Map<String, Boolean> grantedByName;
    private String feature;
    private String scene;
    /**
     * Permissions that onCreate found must be granted in app settings; they are shown in the
     * settings dialog after the runtime round.
     */
    private List<String> deniedSettingPermissions;
    /**
     * Set when runtime results arrive while settings permissions remain, so onResume shows that
     * dialog.
     */
    private boolean pendingSettingDialog;

    /**
     * Tracks stat with feature and scene as extras, either of which may be null, then writes the
     * same text as a debug log through the aspect closure; any throwable is rethrown unchanged.
     */
    private void logStat(String stat) {
        try {
            Map<String, String> extras = new HashMap<>();
            extras.put("feature", feature);
            extras.put("scene", scene);
            EventTracker.track(this, getString(R.string.stat_permission_category), stat, extras);
            String message = "stat: event=" + stat + ", params=" + extras;
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(STAT_LOG_POINTCUT, this, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            aspect.aroundCallAutoTaggedMifiLog(new PermissionActivityFourthLogClosure(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Necessary names go in first and win: with necessary [P] and optional [P, Q], P's name maps
     * to true and Q's to false. Permissions with no name are left out by resolveNames.
     */
    private Map<String, Boolean> buildGrantedMap(String[] necessaryPermissions, String[] unnecessaryPermissions) {
        Map<String, Boolean> result = new HashMap<>();
        List<String> necessary = resolveNames(necessaryPermissions);
        List<String> unnecessary = resolveNames(unnecessaryPermissions);
        for (String permission : necessary) {
            result.put(permission, true);
        }
        for (String permission : unnecessary) {
            if (!result.containsKey(permission)) {
                result.put(permission, false);
            }
        }
        return result;
    }

    /**
     * Takes the outcome from the current grant state, not from the path that led here, so every
     * caller gets the same answer for the same grants.
     */
    private void finishWithResult() {
        List<String> permissionNames = resolveNames(permissions);
        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(this, permissions);
        List<String> deniedPermissionNames = resolveNames(deniedPermissions);
        for (String p : permissionNames) {
            String result = getString(deniedPermissionNames.contains(p) ? R.string.stat_permission_result_denied : R.string.stat_permission_result_granted);
            logStat(getString(R.string.stat_permission_result, p, result));
        }
        // Chances are consumed only when the intent named a feature.
        if (feature != null) {
            PermissionFrequencyController.consumeChances(this, feature);
        }
        // The request is fetched now because onDestroy, which follows finish(), unregisters the
        // key; the lambda keeps its own reference for the delayed call.
        final PermissionRequest request = (PermissionRequest) ObjectRegistry.get(requestObjectId);
        if (request != null && request.getCallback() != null) {
            ThreadUtils.postDelayed(() -> {
                // A single denied permission makes the whole request denied and passes on the raw
                // denied array; onGranted needs every permission granted.
                if (deniedPermissions.length > 0) {
                    request.getCallback().onDenied(deniedPermissions);
                } else {
                    request.getCallback().onGranted();
                }
            }, 500);
        }
        finish();
    }

    /**
     * Builds the join-point parts for the three info-level logs and the debug stat log; it runs
     * from the static block, so they exist before any instance logs.
     */
    private static void initLogPointcuts() {
        Factory factory = new Factory("PermissionActivity.java", PermissionActivity.class);
        // permission code
        REQUEST_LOG_POINTCUT = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 89);
        RUNTIME_RESULT_LOG_POINTCUT = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 259);
        SETTING_RESULT_LOG_POINTCUT = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 280);

        // stat code
        STAT_LOG_POINTCUT = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 335);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (requestCode == REQUEST_RUNTIME_PERMISSIONS) {
                List<String> grantedPermissions = new ArrayList<>();
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    // Only the first denial sets the requested flag; later denials leave it as it
                    // is.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                        if (!PermissionUtils.isRequested(this, permissions[i])) {
                            PermissionUtils.setRequested(this, permissions[i], true);
                        }
                    } else {
                        grantedPermissions.add(permissions[i]);
                    }
                }
                // One grant is enough to reset the request records for the whole application
                // context.
                if (grantedPermissions.size() != 0) {
                    PermissionUtils.resetRequestRecords(getApplicationContext());
                }
                String message = "ungranted runtime permissions: " + formatPermissionList(deniedPermissions);
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(RUNTIME_RESULT_LOG_POINTCUT, this, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                aspect.aroundCallAutoTaggedMifiLog(new PermissionActivitySecondLogClosure(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));
                // Settings-only permissions come next, so finishing waits for that dialog; with
                // none left, the flow ends here.
                if (deniedSettingPermissions.size() > 0) {
                    pendingSettingDialog = true;
                } else {
                    finishWithResult();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // resultCode and data are ignored; every permission, including those asked at runtime,
            // is checked again after returning from settings.
            if (requestCode == REQUEST_SETTING) {
                List<String> deniedPermissions = new ArrayList<>();
                for (String p : permissions) {
                    if (PermissionUtils.isGranted(this, p)) {
                        // A permission found granted loses its requested flag.
                        PermissionUtils.setRequested(this, p, false);
                    } else {
                        deniedPermissions.add(p);
                    }
                }
                String message = "ungranted setting permissions: " + formatPermissionList(deniedPermissions);
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(SETTING_RESULT_LOG_POINTCUT, this, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                aspect.aroundCallAutoTaggedMifiLog(new PermissionActivityThirdLogClosure(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));
                finishWithResult();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            WindowUtils.setStatusBarLight(this, false);
            setContentView(R.layout.permission_activity);

            Intent intent = getIntent();
            String[] necessaryPermissions = intent.getStringArrayExtra(EXTRA_NECESSARY_PERMISSIONS);
            String[] unnecessaryPermissions = intent.getStringArrayExtra(EXTRA_UNNECESSARY_PERMISSIONS);
            this.permissions = mergePermissions(necessaryPermissions, unnecessaryPermissions);
            grantedByName = buildGrantedMap(necessaryPermissions, unnecessaryPermissions);
            this.feature = intent.getStringExtra(EXTRA_FEATURE);
            this.scene = intent.getStringExtra(EXTRA_SCENE);
            requestObjectId = intent.getIntExtra(EXTRA_REQUEST_OBJECT_ID, 0);

            // 0 is the getIntExtra default, so a missing id ends the activity before anything is
            // requested.
            if (requestObjectId == 0) {
                finish();
                return;
            }

            List<String> runtimePermissions = new ArrayList<>();
            List<String> settingPermissions = new ArrayList<>();
            // Every status other than SHOULD_REQUEST_SETTING goes to the runtime list.
            for (String permission : permissions) {
                PermissionUtils.PermissionStatus status = PermissionUtils.getPermissionStatus(this, permission);
                if (status != PermissionUtils.PermissionStatus.SHOULD_REQUEST_SETTING) {
                    runtimePermissions.add(permission);
                } else {
                    settingPermissions.add(permission);
                }
            }

            String message = "request runtime permissions: " + formatPermissionList(runtimePermissions)
                    + ", setting permissions: " + formatPermissionList(settingPermissions);
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(REQUEST_LOG_POINTCUT, this, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            aspect.aroundCallAutoTaggedMifiLog(new PermissionActivityFirstLogClosure(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));

            // The settings dialog waits for the runtime result; it is shown straight away only
            // when nothing is asked at runtime.
            if (runtimePermissions.size() > 0) {
                requestRuntimePermissions(runtimePermissions);
            } else {
                showSettingDialog(settingPermissions);
            }

            // Read later by onRequestPermissionsResult and onResume, which decide on and show the
            // settings dialog.
            deniedSettingPermissions = settingPermissions;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // A configuration change delivered here ends the request with whatever is granted at that
        // moment, instead of rebuilding the prompt.
        super.onConfigurationChanged(newConfig);
        finishWithResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after showing, so the dialog appears once and not on every later resume.
        if (pendingSettingDialog) {
            showSettingDialog(deniedSettingPermissions);
            pendingSettingDialog = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Also runs when onCreate ended early, then with key 0.
        ObjectRegistry.unregister(requestObjectId);
        super.onDestroy();
    }

    /**
     * Builds the header, an empty line, one line per entry as label, colon and description (plus
     * the optional suffix when the name maps to false), then an empty line and the tail. Each
     * entry's info must hold a label at index 0 and a description at index 1.
     */
    private String buildRationaleMessage(List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.permission_rationale_header)).append("\n");
        Map<String, CharSequence[]> permissionDesps = PermissionUtils.getPermissionInfos(this, permissions);
        for (String permissionName : permissionDesps.keySet()) {
            CharSequence[] info = permissionDesps.get(permissionName);
            builder.append("\n").append(info[0]).append(": ").append(info[1]);
            if (!grantedByName.get(permissionName)) {
                builder.append(getString(R.string.permission_optional));
            }
        }
        builder.append("\n").append("\n").append(getString(R.string.permission_rationale_tail));
        return builder.toString();
    }

    /**
     * Keeps necessary first, then optional, with duplicates kept; either array may be null, and
     * two nulls give an empty array.
     */
    private String[] mergePermissions(String[] necessaryPermissions, String[] unnecessaryPermissions) {
        List<String> permissions = new ArrayList<>();
        if (necessaryPermissions != null) {
            Collections.addAll(permissions, necessaryPermissions);
        }
        if (unnecessaryPermissions != null) {
            Collections.addAll(permissions, unnecessaryPermissions);
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Keeps the order of first appearance and drops null names and repeats, so [P, Q, P] gives two
     * names.
     */
    private List<String> resolveNames(String[] permissions) {
        List<String> names = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                String permissionName = PermissionUtils.getPermissionName(this, permission);
                if (permissionName != null && !names.contains(permissionName)) {
                    names.add(permissionName);
                }
            }
        }
        return names;
    }

    /**
     * These have no initializers, so the values assigned by initLogPointcuts from the static block
     * stay in place.
     */
    private static JoinPoint.StaticPart REQUEST_LOG_POINTCUT;
    private static JoinPoint.StaticPart RUNTIME_RESULT_LOG_POINTCUT;
    private static JoinPoint.StaticPart SETTING_RESULT_LOG_POINTCUT;

    private static JoinPoint.StaticPart STAT_LOG_POINTCUT;

    /**
     * Installs DefaultPermissionDialogProvider when the request has none, so the settings dialog
     * later uses the same provider; nothing happens if the key is no longer registered.
     */
    @TargetApi(23)
    private void requestRuntimePermissions(List<String> permissions) {
        PermissionRequest request = (PermissionRequest) ObjectRegistry.get(requestObjectId);
        if (request != null) {
            if (request.getDialogProvider() == null) {
                request.setDialogProvider(new DefaultPermissionDialogProvider());
            }

            if (DeviceUtils2.getSdkVersion() >= 9) {
                String[] permissionWithMessages = new String[permissions.size() * 2];
                for (int i = 0; i < permissions.size(); i++) {
                    String permission = permissions.get(i);
                    String message = PermissionUtils.getPermissionMessage(this, permission);
                    if (message != null) {
                        String permissionName = PermissionUtils.getPermissionName(this, permission);
                        if (!grantedByName.get(permissionName)) {
                            message += getString(R.string.permission_optional);
                        }
                    }
                    permissionWithMessages[i * 2] = permission;
                    permissionWithMessages[i * 2 + 1] = message;
                }
                requestPermissions(permissionWithMessages, REQUEST_RUNTIME_PERMISSIONS);
            } else {
                // In this branch the rationale dialog comes first, and the system request is made
                // only when the user confirms it.
                String message = buildRationaleMessage(permissions);
                request.getDialogProvider().showDialog(
                        this,
                        getString(R.string.permission_rationale_title),
                        message,
                        getString(R.string.permission_rationale_confirm),
                        (dialog, which) -> {
                            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_RUNTIME_PERMISSIONS);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
            }
        }
    }

    /**
     * The positive button opens app settings under REQUEST_SETTING, which onActivityResult
     * handles; the negative button finishes with the current grants. Each button also records a
     * stat.
     */
    private void showSettingDialog(List<String> permissions) {
        PermissionRequest request = (PermissionRequest) ObjectRegistry.get(requestObjectId);
        if (request != null) {
            if (request.getDialogProvider() == null) {
                request.setDialogProvider(new DefaultPermissionDialogProvider());
            }

            String message = buildRationaleMessage(permissions);
            request.getDialogProvider().showDialogWithNeutral(
                    this,
                    getString(R.string.permission_setting_title),
                    message,
                    getString(R.string.permission_setting_confirm),
                    (dialog, which) -> {
                        PermissionUtils.openAppSettings(this, REQUEST_SETTING);
                        logStat(getString(R.string.stat_permission_goto_setting));
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    },
                    getString(R.string.permission_cancel),
                    (dialog, which) -> {
                        finishWithResult();
                        logStat(getString(R.string.stat_permission_cancel_setting));
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
        }
    }

    /**
     * Null gives null and an empty list gives [], while [a, b] first builds "[a, b, ", whose
     * trailing comma and space are cut before the closing bracket is added.
     */
    private String formatPermissionList(List<String> permissions) {
        if (permissions == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("[");
        for (String permission : permissions) {
            sb.append(permission).append(", ");
        }
        if (sb.length() > 1) {
            return sb.substring(0, sb.length() - 2) + "]";
        }
        return "[]";
    }

    /**
     * Plain logging bodies that take the activity and join point without using them; the first
     * three log at info level and the last at debug level.
     */
    static final void logRequestCall(PermissionActivity activity, String message, String[] options, JoinPoint jp) {
        MifiLog.i(message, options);
    }

    static final void logRuntimeResultCall(PermissionActivity activity, String message, String[] options, JoinPoint jp) {
        MifiLog.i(message, options);
    }

    static final void logSettingResultCall(PermissionActivity activity, String message, String[] options, JoinPoint jp) {
        MifiLog.i(message, options);
    }

    static final void logStatCall(PermissionActivity activity, String message, String[] options, JoinPoint jp) {
        MifiLog.d(message, options);
    }

    // 在不声明受检异常的情况下原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast rethrows the original throwable as it is; the return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    static {
        // Runs when the class loads, before any instance can log.
        initLogPointcuts();
    }
}
