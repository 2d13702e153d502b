package com.norlatix.ucashier.ui;

import android.app.Dialog;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.sdk.common.data.PermissionUtils;

/**
 * Base of the cashier page: asks for the permissions a pay type needs before paying and reports
 * the outcome through onPermissionGranted / onPermissionDenied.
 */
public abstract class BaseUCashierFragment extends BaseFragment {
    private static final int REQUEST_CODE_PERMISSIONS = 3001;

    /**
     * No permissions, or all of them already granted, counts as granted at once.
     */
    protected void requestPermissions(String[] permissions) {
        String[] missing = PermissionUtils.getUngrantedPermissions(getActivity(), permissions);
        if (missing == null) {
            onPermissionGranted();
        } else {
            requestPermissions(missing, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        if (PermissionUtils.isAllGranted(grantResults)) {
            onPermissionGranted();
        } else {
            onPermissionDenied();
        }
    }

    protected void onPermissionGranted() {
    }

    protected void onPermissionDenied() {
    }

    protected void releaseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
