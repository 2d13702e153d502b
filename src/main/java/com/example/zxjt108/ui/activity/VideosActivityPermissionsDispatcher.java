/*
 * Runs VideosActivity's camera check only once both CAMERA and RECORD_AUDIO are granted, and
 * requests them otherwise. The activity must forward its permission result here, and only request
 * code 0 is handled.
 */
package com.example.zxjt108.ui.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class VideosActivityPermissionsDispatcher {

  private static final int REQUEST_CHECKCAMERAPERMISSION = 0;

  private static final String[] PERMISSION_CHECKCAMERAPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private VideosActivityPermissionsDispatcher() {
  }

  static void checkCameraPermissionWithPermissionCheck(@NonNull VideosActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKCAMERAPERMISSION)) {
      target.checkCameraPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKCAMERAPERMISSION, REQUEST_CHECKCAMERAPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull VideosActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKCAMERAPERMISSION:
        // A single denied permission fails the check. If the system will no longer show a
        // rationale, the denial counts as permanent; otherwise it is a plain refusal.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkCameraPermission();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKCAMERAPERMISSION)) {
            target.neverAskCamera();
          } else {
            target.refuseCameraPermission();
          }
        }
        break;
      default:
        break;
    }
  }
}
