/*
 * Builds and runs one permission request: the setters fill in the permissions, an optional feature
 * and scene, a callback and a dialog provider, and requestPermissions decides the outcome. It
 * first checks that background location never comes before a foreground location permission. When
 * a feature is set, it then adds that feature's expired permissions from
 * PermissionFrequencyController. If nothing is left ungranted it posts onGranted to the main
 * thread; otherwise it registers itself with ObjectRegistry and starts PermissionActivity with the
 * ungranted lists in the intent. In invisible mode, sensitive permissions go to HandlerRegistry
 * instead.
 */
package com.xiaomi.jr.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.lifecycle.ObjectRegistry;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.SystemPrivacyUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PermissionRequest {
    /**
     * Static parts for the two MifiLog.e error calls in checkPermissionOrder; initJoinPoints
     * builds both once.
     */
    private static JoinPoint.StaticPart firstLocationOrderPoint;
    private static JoinPoint.StaticPart lastLocationOrderPoint;
    /**
     * Main-looper handler, so onGranted runs on the main thread as a later posted task, even when
     * the request starts on the main thread.
     */
    private static Handler mainHandler;
    private Context context;
    private PermissionCallback callback;
    private PermissionDialogProvider dialogProvider;
    private String feature;
    private String scene;
    private String[] permissions;

    public interface PermissionCallback {
        void onDenied(String[] deniedPermissions);

        void onGranted();
    }

    static {
        initJoinPoints();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Private so that instances come only from create, which sets the context first.
     */
    private PermissionRequest() {
    }

    /**
     * Each call makes a new request bound to the given context; the other fields stay null until
     * their setters run.
     */
    public static PermissionRequest create(Context context) {
        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.context = context;
        return permissionRequest;
    }

    private static void initJoinPoints()  {
        Factory joinPointFactory = new Factory("Request.java", PermissionRequest.class);
        firstLocationOrderPoint = joinPointFactory.makeSJP("method-call", joinPointFactory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 155);
        lastLocationOrderPoint = joinPointFactory.makeSJP("method-call", joinPointFactory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 164);
    }

    public PermissionRequest setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public void requestPermissions()  {
        // A bad location order in the requested permissions ends the request without calling the
        // callback or showing anything.
        if (checkPermissionOrder(this.permissions)) {
            String[] expiredPermissions = null;
            if (this.feature != null) {
                expiredPermissions = PermissionFrequencyController.getExpiredPermissions(this.context, this.feature);
                // The same order rule applies to the feature's expired list, and failing it also
                // returns silently.
                if (!checkPermissionOrder(expiredPermissions)) {
                    return;
                }
            }
            // necessary holds the requested permissions still ungranted; unnecessary holds the
            // feature's expired permissions still ungranted, and is null when no feature is set.
            String[] necessaryPermissions = PermissionUtils.getUngrantedPermissions(this.context, this.permissions);
            String[] unnecessaryPermissions = expiredPermissions != null ? PermissionUtils.getUngrantedPermissions(this.context, expiredPermissions) : null;
            // Both lists null or empty means every permission is already granted.
            if (isNullOrEmpty(necessaryPermissions) && isNullOrEmpty(unnecessaryPermissions)) {
                // In invisible mode, when filterSensitivePermissions returns non-null,
                // HandlerRegistry.invoke with code 2 takes over and onGranted is not posted.
                if (SystemPrivacyUtils.isInvisibleMode()) {
                    String[] filterSensitivePermissions = SystemPrivacyUtils.filterSensitivePermissions(this.permissions);
                    if (filterSensitivePermissions != null) {
                        HandlerRegistry.invoke(2, this.context, this.callback, filterSensitivePermissions);
                        return;
                    }
                }
                if (this.callback != null) {
                    // The lambda reads the callback field when it runs on the main thread, not
                    // when it is posted.
                    mainHandler.post(() -> callback.onGranted());
                }
            } else {
                // The same invisible-mode check runs before any UI starts; only this.permissions
                // is filtered here, not the expired list.
                if (SystemPrivacyUtils.isInvisibleMode()) {
                    String[] sensitivePermissions = SystemPrivacyUtils.filterSensitivePermissions(this.permissions);
                    if (sensitivePermissions != null) {
                        HandlerRegistry.invoke(2, this.context, this.callback, sensitivePermissions);
                        return;
                    }
                }
                // Registered with the context before the activity starts; the same object's
                // hashCode() goes into the intent as request_object_id.
                ObjectRegistry.register(this, this.context);
                Intent intent = new Intent();
                intent.setClass(this.context, PermissionActivity.class);
                // Empty lists are left out of the intent instead of being sent as zero-length
                // arrays; at least one of the two is non-empty on this branch.
                if (!isNullOrEmpty(necessaryPermissions)) {
                    intent.putExtra("necessary_permissions", necessaryPermissions);
                }
                if (!isNullOrEmpty(unnecessaryPermissions)) {
                    intent.putExtra("unnecessary_permissions", unnecessaryPermissions);
                }
                intent.putExtra("feature", this.feature);
                intent.putExtra("scene", this.scene);
                intent.putExtra("request_object_id", hashCode());
                if (!(this.context instanceof Activity)) {
                    // Starting an activity from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                this.context.startActivity(intent);
            }
        }
    }

    private static boolean isNullOrEmpty(String[] permissions) {
        return permissions == null || permissions.length == 0;
    }

    public PermissionDialogProvider getDialogProvider() {
        return this.dialogProvider;
    }

    // Within the location group, ACCESS_BACKGROUND_LOCATION must follow a foreground location permission.
    private static boolean checkPermissionOrder(String[] permissions)  {
        try {
            if (permissions == null) {
                return true;
            }
            boolean seenForegroundLocation = false;
            boolean seenBackgroundLocation = false;
            for (String permission : permissions) {
                // 65535 marks a non-location permission, 0 is background, 1 fine and 2 coarse; the
                // hashCode tests only narrow the candidates before equals confirms the match.
                char locationType = 65535;
                int hashCode = permission.hashCode();
                if (hashCode != -1888586689) {
                    if (hashCode != -63024214) {
                        if (hashCode == 2024715147 && permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            locationType = 0;
                        }
                    } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        locationType = 2;
                    }
                } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    locationType = 1;
                }
                // Examples: [FINE, BACKGROUND] passes; [BACKGROUND, FINE] fails at BACKGROUND
                // because no foreground permission came first; [FINE, BACKGROUND, COARSE] fails at
                // COARSE because background was already seen. Other permissions pass through
                // unchecked.
                if (locationType != 0) {
                    if (locationType == 1 || locationType == 2) {
                        if (seenBackgroundLocation) {
                            String[] options = new String[0];
                            MifiLogAspect aspectOf = MifiLogAspect.aspectOf();
                            JoinPoint joinPoint = Factory.makeJP(lastLocationOrderPoint, null, null, "Invalid permission sequence: ACCESS_BACKGROUND_LOCATION is not the last one in Location group", options);
                            Object[] objArr = {"Invalid permission sequence: ACCESS_BACKGROUND_LOCATION is not the last one in Location group", options, joinPoint};
                            aspectOf.aroundCallAutoTaggedMifiLog(new ReportErrorClosure(objArr).linkClosureAndJoinPoint(0));
                            return false;
                        }
                        seenForegroundLocation = true;
                    }
                } else if (seenForegroundLocation) {
                    seenBackgroundLocation = true;
                } else {
                    String[] detailOptions = new String[0];
                    MifiLogAspect detailAspect = MifiLogAspect.aspectOf();
                    JoinPoint detailJoinPoint = Factory.makeJP(firstLocationOrderPoint, null, null, "Invalid permission sequence: ACCESS_BACKGROUND_LOCATION can't be the first one in Location group", detailOptions);
                    Object[] detailArgs = {"Invalid permission sequence: ACCESS_BACKGROUND_LOCATION can't be the first one in Location group", detailOptions, detailJoinPoint};
                    detailAspect.aroundCallAutoTaggedMifiLog(new ReportErrorDetailClosure(detailArgs).linkClosureAndJoinPoint(0));
                    return false;
                }
            }
            // An empty array passes, as does any list with no location permissions.
            return true;
        } catch (Throwable th) {
            // Rethrows anything from the logging path unchanged, checked or not.
            throw sneakyThrow(th);
        }
    }

    public PermissionRequest setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public PermissionRequest setCallback(PermissionCallback permissionCallback) {
        this.callback = permissionCallback;
        return this;
    }

    public PermissionRequest setDialogProvider(PermissionDialogProvider permissionDialogProvider) {
        this.dialogProvider = permissionDialogProvider;
        return this;
    }

    /**
     * ReportErrorClosure.run calls this for the "not the last one" message; it forwards the
     * message and options to MifiLog.e.
     */
    static final void reportError(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    public PermissionCallback getCallback() {
        return this.callback;
    }

    /**
     * ReportErrorDetailClosure.run calls this for the "can't be the first one" message.
     */
    static final void reportErrorDetail(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
