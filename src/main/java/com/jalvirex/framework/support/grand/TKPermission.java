/*
 * Checks and requests Android runtime permissions through a fluent builder: with() creates a
 * Builder, permissions() and callback() configure it, and request() moves to the main thread
 * before the request flow runs. The flow attaches a headless PermissionFragment to the activity
 * and filters out the permissions not yet granted. It collects explanation texts from per-call
 * tips or the static global tip map. When a text applies, it shows a per-builder custom dialog,
 * the global custom dialog or a built-in scroll dialog before startRequest() hands the denied list
 * and callback to the fragment. The static tip map, tag prefix and global dialog are shared by
 * every builder.
 */
package com.jalvirex.framework.support.grand;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.android.jalvirex.framework.util.PreferencesUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.framework.support.dialog.TkNormalDialog;
import com.jalvirex.framework.support.dialog.TkScrollDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述： Android6.0(API23) 动态权限申请辅助类
 * <p>
 */
public class TKPermission {
    /**
     * Tag under which the headless PermissionFragment is added and looked up, so repeated requests
     * on one activity reuse a single fragment.
     */
    private static final String TAG = "TKSupportPermission";


    /**
     * 检查权限
     *
     * @param permission 待判断的权限
     * @return true 表示已经允许该权限;false 表示拒绝或者未申请该权限
     */
    public static boolean isGranted(String permission, Context context) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install time, so every permission counts as
            // granted.
            return true;
        }
        // 6.0以上已经有这个权限
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // Apps targeting API 23 or later read the runtime grant state directly.
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Older targets go through PermissionChecker, which also consults the app-op state, so
            // a legacy app whose permission was revoked in settings reads as denied.
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /**
     * Global map from permission name to explanation text, used only when the per-call tip for
     * that permission is missing or empty; null means no global tips.
     */
    private static HashMap<String, String> mPermissonTips;

    /**
     * 统一设置权限说明消息 全局设置
     *
     * @param globalPermissionTips 权限说明
     */
    public static void setGlobalPermissonTips(HashMap<String, String> globalPermissionTips) {

        // Clearing the prefix here means this overload drops any prefix set earlier by the
        // two-argument overload.
        mTagName = "";
        mPermissonTips = globalPermissionTips;
    }

    /**
     * Prefix put before the joined tips in the built-in dialog only; custom dialogs receive the
     * tips without it.
     */
    private static String mTagName = "";

    /**
     * 统一设置权限说明消息 全局设置
     *
     * @param tagName              拼接在权限说明前面的文字
     * @param globalPermissionTips 权限说明
     */
    public static void setGlobalPermissonTips(String tagName, HashMap<String, String> globalPermissionTips) {

        mTagName = tagName;
        mPermissonTips = globalPermissionTips;
    }

    /**
     * Global custom dialog shared by all builders.
     */
    private static IUserDefineDialog mUserDefineDialog;

    /**
     * 全局设置自定义权限说明弹窗，只在尚未设置时生效
     *
     * @param userDefineDialog 自定义弹窗
     */
    public static void setUserDefineTipDialog(IUserDefineDialog userDefineDialog) {
        // The first non-null value wins and later calls are ignored; passing null before anything
        // is set leaves it unset, so a later call can still set it.
        if (mUserDefineDialog == null)
            mUserDefineDialog = userDefineDialog;
    }


    /**
     * 构建者方式访问是否申请权限
     *
     * @param activity activity
     * @return Builder
     */
    public static Builder with(@NonNull Activity activity) {
        return new Builder(activity);
    }


    /**
     * 权限构建者
     */
    public static class Builder implements IBuilder {
        private Activity mActivity;
        /**
         * Set by requestPermissions; startRequest does nothing while it is still null.
         */
        private PermissionFragment mPermissionFragment;
        /**
         * Permissions found not granted in the latest requestPermissions run; this is the list
         * startRequest asks the fragment for.
         */
        private List<String> mDeniedPermissions;
        /**
         * Accumulates permission-to-tip entries; entries are only ever added, so a builder reused
         * for a second request keeps earlier tips.
         */
        private HashMap<String, String> dialogTipMaps = new HashMap<>();
        /**
         * Defaults to empty, so request() without permissions() finds nothing denied.
         */
        private String[] permissions = new String[0];
        private String[] dialogTips;
        private IPermissionCallback callback = null;
        private IUserDefineDialog userDefineDialog;

        public Builder(@NonNull Activity activity) {
            this.mActivity = activity;
        }

        /**
         * 例如权限数组{Manifest#GRANT_READ_EXTERNAL, Manifest#GRANT_WRITE_EXTERNAL}
         *
         * @param permissions 一次申请权限
         * @return Builder
         */
        public Builder permissions(String[] permissions) {

            this.permissions = permissions;
            return this;
        }

        /**
         * 例如权限数组{Manifest#GRANT_READ_EXTERNAL, Manifest#GRANT_WRITE_EXTERNAL}
         *
         * @param permissions 一次申请权限
         * @param dialogTips  权限说明
         * @return Builder
         */
        public Builder permissions(String[] permissions, String[] dialogTips) {
            // Tips are matched to permissions by position, e.g. tips[1] explains permissions[1];
            // the tips array may be shorter or null.
            this.dialogTips = dialogTips;
            return permissions(permissions);
        }


        /**
         * 权限允许和拒绝的结果回调
         *
         * @param callback 权限允许和拒绝的结果回调
         * @return Builder
         */
        public Builder callback(IPermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 设置自定义弹窗 实现自己的对话框
         *
         * @param userDefineDialog 自定义弹窗 实现自己的对话框
         * @return Builder
         */
        public Builder setUserDefineTipDialog(IUserDefineDialog userDefineDialog) {
            this.userDefineDialog = userDefineDialog;
            return this;
        }

        /**
         * 获得没有允许的的权限
         *
         * @param permissions 申请的权限
         * @return 没有允许的权限
         */
        private List<String> getDeniedPermissions(@NonNull String[] permissions, String[] dialogTipss) {
            List<String> mDeniedPermissions = new ArrayList<String>();
            for (int j = 0; j < permissions.length; j++) {
                if (!TKPermission.isGranted(permissions[j], mActivity)) {
                    mDeniedPermissions.add(permissions[j]);

                    // A non-empty per-call tip at the same index wins, otherwise the global map's
                    // entry is used. E.g. permissions {A,B}, tips {"x"}, global {B:"y"}, both
                    // denied: the map gets A→x and B→y.
                    if (dialogTipss != null && dialogTipss.length > j && !TextUtils.isEmpty(dialogTipss[j])) {
                        dialogTipMaps.put(permissions[j], dialogTipss[j]);
                    } else if (mPermissonTips != null) {
                        if (!TextUtils.isEmpty(mPermissonTips.get(permissions[j]))) {
                            dialogTipMaps.put(permissions[j], mPermissonTips.get(permissions[j]));
                        }
                    }
                }
            }
            return mDeniedPermissions;
        }

        private PermissionFragment getPermissionFragment(Activity activity) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            //得到添加的Fragment
            PermissionFragment permissionFragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
            // Only the first request on an activity adds the fragment.
            if (permissionFragment == null) {
                //没有添加过
                permissionFragment = new PermissionFragment();
                //添加到Activity中
                fragmentManager.beginTransaction().add(permissionFragment, TAG).commitAllowingStateLoss();
                // Runs the add at once so the fragment is attached before requestPermissions is
                // called on it.
                fragmentManager.executePendingTransactions();
            }
            return permissionFragment;
        }


        /**
         * 执行权限申请
         */
        public void request() {
            // Fragment transactions and dialogs need the main thread, so calls from other threads
            // are posted to it; on the main thread the flow runs synchronously.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestPermissions();
                    }
                });
            } else {
                requestPermissions();
            }
        }

        /**
         * 执行权限申请
         *
         * @param callback 可以在申请前或者申请后接收回调，与callback(IPermissionCallback callback)二选一
         */
        public void request(IPermissionCallback callback) {
            // Replaces any callback set earlier on this builder.
            callback(callback);
            request();
        }

        /**
         * 具体执行代码
         */
        private void requestPermissions() {
            //不可见的Fragment 用于 接收申请到的结果和拒绝的结果
            mPermissionFragment = getPermissionFragment(mActivity);
            //* 1.筛选出未允许的权限
            mDeniedPermissions = getDeniedPermissions(permissions, dialogTips);
            //* 2.筛选出需要提示的权限
            List<String> isDialogPerMission = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With nothing denied no tip is collected, and startRequest is reached with an
                // empty list.
                if (mDeniedPermissions == null || mDeniedPermissions.isEmpty()) {
                    //已经全部授权了 直接接收结果回调
                } else {
                    //存在未允许的权限， 下面就是一一筛选哪些是需要提示才处理的
                    for (String deniedPermission : mDeniedPermissions) {
                        // Reads a stored flag per permission, defaulting to false. While it is
                        // false the permission always gets a tip. Once it is true, a tip is shown
                        // only when the system reports that a rationale should be shown, i.e.
                        // after an earlier denial without "don't ask again".
                        Boolean needShowRationale = PreferencesUtil.getBoolean(mActivity, "needShowRationale_" + deniedPermission, false);
                        if (!needShowRationale) {
                            isDialogPerMission.add(deniedPermission);
                        } else {
                            Boolean isForbiden = mPermissionFragment.shouldShowRequestPermissionRationale(deniedPermission);
                            if (isForbiden) {
                                isDialogPerMission.add(deniedPermission);
                            }
                        }
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            // Tips are concatenated in denied order with no separator; permissions without a tip
            // add nothing.
            if (!isDialogPerMission.isEmpty())
                for (String deniedPermission : isDialogPerMission) {
                    String meminMonicTips = dialogTipMaps.get(deniedPermission);
                    if (!TextUtils.isEmpty(meminMonicTips)) {
                        //拼接所有权限的说明
                        sb.append(meminMonicTips);
                    }
                }

            String denied = sb.toString();
            String showTitle = "";
            // showTitle stays empty when no tip text exists, which skips every dialog and requests
            // directly.
            if (!TextUtils.isEmpty(denied)) {
                showTitle = mTagName + denied;
            }
            //根据权限说明判断是否需要提示弹框
            if (!TextUtils.isEmpty(showTitle) && mActivity instanceof FragmentActivity) {
                //* 3.弹窗提示后 请求权限
                if (userDefineDialog != null) {
                    // A false return ends the flow here without requesting; the dialog receives
                    // this builder as IBuilder, so it can call startRequest itself. A true return
                    // continues to the global dialog.
                    if (!userDefineDialog.showMyTipDialog(mDeniedPermissions, denied, this)) {
                        return;
                    }
                }
                // The global dialog follows the same contract and is checked after the per-builder
                // one, so both can appear if the first returns true.
                if (mUserDefineDialog != null) {
                    //需要提示，则交给全局自定义弹窗处理
                    if (!TextUtils.isEmpty(denied) && !mUserDefineDialog.showMyTipDialog(mDeniedPermissions, denied, this)) {
                        return;
                    }
                }

                if (!TextUtils.isEmpty(denied)) {
                    // Built-in dialog: the left button only records the click for analytics and
                    // makes no request; the right button runs startRequest.
                    TkScrollDialog.with().setTitleText("温馨提示").setContentText(showTitle)
                            .setLeftBtnTextOrColor("不允许", Color.parseColor("#FF000000"))
                            .setRightBtnTextOrColor("允许", Color.parseColor("#FFE14F3C"))
                            .setButtonMode(TkNormalDialog.ButtonMode.DOUBLE).setOnLeftBtnClickListener(new TkNormalDialog.OnLeftBtnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    }).setOnRightBtnClickListener(new TkNormalDialog.OnRightBtnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            startRequest();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    }).show(((FragmentActivity) mActivity).getSupportFragmentManager());
                    // Returning here means the request is made only from the right button.
                    return;
                }
            }
            //直接申请权限
            startRequest();
        }

        @Override
        public void startRequest() {
            // Does nothing until requestPermissions has attached the fragment; otherwise it passes
            // the latest denied list, possibly empty, together with the callback.
            if (mPermissionFragment != null)
                mPermissionFragment.requestPermissions(mDeniedPermissions, callback);
        }

    }

    /**
     * Lets a custom tip dialog trigger the actual request after its own confirmation.
     */
    public interface IBuilder {
        void startRequest();
    }

}
