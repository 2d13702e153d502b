/*
 * Exposes Android runtime-permission checks and requests to hybrid web pages. Each name a page
 * sends is looked up in PERMISSION_GROUPS and expanded into individual permissions.
 * checkPermission answers synchronously with true only if every expanded permission is held.
 * requestPermission hands the expanded list to PermissionManager and returns at once. When the
 * permission callback fires, it sends a PermissionResult back to the page with
 * HybridUtils.sendResponse.
 */
package com.xiaomi.jr.feature.permission;

import android.Manifest;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.permission.PermissionManager;
import com.xiaomi.jr.permission.PermissionRequest;
import com.xiaomi.jr.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

@HybridFeature2(value = "Permission")
public class Permission extends HybridPlugin {

    /**
     * JSON payload sent back to the page. grantAll is true when everything was granted; otherwise
     * denied lists the permissions reported as still denied.
     */
    private static class PermissionResult {
        @SerializedName("denied")
        public String[] denied;
        @SerializedName("grantAll")
        public boolean grantAll;
    }

    /**
     * Looks up each requested name in PERMISSION_GROUPS, expands the result into single
     * permissions and concatenates them in request order; a permission shared by two groups
     * appears twice.
     */
    private static String[] getPermissions(String[] permissions) {
        List<String> allPermissions = new ArrayList<>();
        for (String permission : permissions) {
            allPermissions.addAll(PermissionUtils.expandGroup(
                    HybridResponse.PermissionDeniedResponse.PERMISSION_GROUPS.get(permission)));
        }

        // remove ACCESS_BACKGROUND_LOCATION
        allPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        return allPermissions.toArray(new String[allPermissions.size()]);
    }

    @HybridMethod(paramClazz = String.class)
    public HybridResponse checkPermission(HybridRequest<String> request) {
        String[] permissions = getPermissions(new String[] {request.getData()});
        for (String permission : permissions) {
            // Stops at the first missing permission; if the expansion is empty the loop never runs
            // and the answer is true.
            if (!PermissionUtils.hasPermission(HybridUtils.getContext(request), permission)) {
                return new HybridResponse(false);
            }
        }

        return new HybridResponse(true);
    }

    @HybridMethod(paramClazz = String[].class)
    public HybridResponse requestPermission(final HybridRequest<String[]> request) {
        final String[] permissions = getPermissions(request.getData());
        String sceneString = StringUtils.toScene(request.getContext().getUrl());
        // The request is asynchronous: the method returns EMPTY immediately, and the real answer
        // reaches the page later through sendResult in one of the two callbacks.
        PermissionManager.requestWithOptions(HybridUtils.getContext(request), permissions, null, sceneString,
                new PermissionRequest.PermissionCallback() {

                    private void sendResult(PermissionResult result) {
                        HybridResponse response = new HybridResponse(result);
                        HybridUtils.sendResponse(request, response);
                    }

                    @Override
                    public void onGranted() {
                        // On full grant, denied is left null and only grantAll is set.
                        PermissionResult result = new PermissionResult();
                        result.grantAll = true;
                        sendResult(result);
                    }

                    @Override
                    public void onDenied(String[] jsDenied) {
                        PermissionResult result = new PermissionResult();
                        // The list sent to the page comes from findDeniedPermissions applied to
                        // jsDenied with the current context, not from jsDenied directly.
                        List<String> denied = HybridResponse.PermissionDeniedResponse.findDeniedPermissions(
                                HybridUtils.getContext(request), jsDenied);
                        result.denied = denied.toArray(new String[denied.size()]);
                        sendResult(result);
                    }
                });

        // wait for callback
        return HybridResponse.EMPTY;
    }

}
