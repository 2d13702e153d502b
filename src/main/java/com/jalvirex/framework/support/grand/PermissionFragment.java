/*
 * Runs runtime permission requests for its host activity and turns the system's per-permission
 * results into calls on an IPermissionCallback. requestPermissions stores the callback and, on
 * Android M and above with a non-empty list, asks the system. onRequestPermissionsResult then
 * filters by request code, collects the denied permissions, records in preferences which of them
 * report no rationale, and reports through the stored callback. Below M, it reports a grant at
 * once. The instance is retained, so the stored callback survives activity recreation.
 */
package com.jalvirex.framework.support.grand;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.android.jalvirex.framework.util.PreferencesUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {
    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0X111;
    private Activity mActivity;
    private IPermissionCallback mPermissionCallBack;
    /**
     * Each result with denials replaces this with a fresh list rather than clearing it, so a list
     * already handed to a callback keeps that round's contents.
     */
    List<String> needShowRationalePermission = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mPermissionCallBack across activity recreation, so a result
        // that arrives after a rotation still reaches the callback.
        setRetainInstance(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform delivers an empty grantResults array when the request is interrupted; that
        // case is skipped, and no callback fires.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            onRequestPermissionsResult(permissions, grantResults);
        }
    }

    boolean overMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The fragment must be attached, because getContext() is used for preferences and the
     * framework request needs a host.
     */
    protected void requestPermissions(List<String> permissions, IPermissionCallback permissionCallBack) {
        if (overMarshmallow()) {
            // The callback is stored before the request so the asynchronous result can be routed
            // to it; a second call before the first result arrives overwrites it.
            mPermissionCallBack = permissionCallBack;
            if (permissions.isEmpty()) {
                for (String permission : permissions) {
                    PreferencesUtil.putBoolean(getContext(), "needShowRationale_" + permission, false);
                }
                if (permissionCallBack != null) {
                    permissionCallBack.onGrant();
                }
            } else {
                // The whole list is sent under PERMISSION_REQUEST_CODE, and the outcome returns
                // asynchronously through onRequestPermissionsResult.
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    PreferencesUtil.putBoolean(getContext(), "needShowRationale_" + permission, false);
                }
            }
            // Below Android M, permissions are granted at install time, so success is reported
            // immediately.
            if (permissionCallBack != null) {
                permissionCallBack.onGrant();
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void onRequestPermissionsResult(String[] permissions, @NonNull int[] grantResults) {
        List<String> notGrantPermission = new ArrayList<>();
        // Check all
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantPermission.add(permissions[i]);
            }
        }
        if (notGrantPermission.isEmpty()) {
            for (String permission : notGrantPermission) {
                PreferencesUtil.putBoolean(getContext(), "needShowRationale_" + permission, false);
            }
            if (mPermissionCallBack != null) {
                mPermissionCallBack.onGrant();
            }
        } else {
            needShowRationalePermission = new ArrayList<>();
            for (String permission : notGrantPermission) {
                // After a denial, shouldShowRequestPermissionRationale typically returns false
                // when the user chose not to be asked again. Each such permission is flagged true
                // in preferences under "needShowRationale_" plus its name.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    needShowRationalePermission.add(permission);
                    PreferencesUtil.putBoolean(getContext(), "needShowRationale_" + permission, true);
                }
            }
            // needShowRationale runs only when at least one such permission exists, and it always
            // runs before onDenied, so the callback sees the two lists in that order.
            if (!needShowRationalePermission.isEmpty()) {
                if (mPermissionCallBack != null) {
                    mPermissionCallBack.needShowRationale(needShowRationalePermission);
                }
            }
            if (mPermissionCallBack != null) {
                // onDenied receives every denied permission, including those already passed to
                // needShowRationale.
                mPermissionCallBack.onDenied(notGrantPermission);
            }
        }
    }
    /**
     * Builds a GrandTipDialog on the host activity. Its confirm button closes the dialog and then
     * calls PermissionSettingPage.jumpPermissionPage with that activity.
     */
    private void dialog() {
        GrandTipDialog tipDialog = new GrandTipDialog(mActivity);
        tipDialog.setOnRightBtnListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                tipDialog.dismiss();
                PermissionSettingPage permissionPage = new PermissionSettingPage(mActivity);
                permissionPage.jumpPermissionPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tipDialog.show("***APP请求获取相关必要权限时被拒绝，将无法正常使用！为了正常使用***功能，请进在设置-应用-***APP中开启***权限、***权限，然后再次打开***APP即可正常使用！");
    }

    /**
     * This and the lifecycle overrides below call the superclass first and then forward the event
     * to the analytics fragment tracker.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
