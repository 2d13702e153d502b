/*
 * Handles the denied and rationale callbacks of a permission request by telling the user which
 * permissions are missing, either in a custom dialog or through Common.tips. The constructor takes
 * mPermissionDesc, a format pattern that receives the readable permission names as its single
 * argument. TKOpenPluginConfig.getPermissionDeniedType() steers the flow. With 1 or 3, a plain
 * denial shows a dialog. With 2 or 3, the rationale dialog gets "去授权/暂不授权" buttons, and its right
 * button opens the system permission settings. needShowRationale links the two callbacks: once a
 * rationale dialog has been shown, later onDenied calls are silent. The class is abstract, so
 * subclasses supply whatever else IPermissionCallback needs.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jalvirex.framework.util.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.fxc.open.base.R;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsPermissionCallback implements IPermissionCallback {

    /**
     * Set only by needShowRationale and never cleared in this class. While it is true, onDenied
     * returns early and the right dialog button may open system settings.
     */
    protected boolean needShowRationale = false;
    private String mPermissionDesc;
    private Context mContext;

    public AbsPermissionCallback(Context mContext, String permissionDesc) {
        this.mContext = mContext;
        this.mPermissionDesc = permissionDesc;
    }

    /**
     * Appends a hint with the app's name to the formatted description, telling the user where to
     * enable the permission in Settings. isBaseActivity is true only on the rationale path, so
     * only that path, with deny type 2 or 3, gets the authorise/not-now labels instead of
     * confirm/cancel.
     */
    private void showDialog(List<String> permissionsList, boolean isBaseActivity) {
        String name = PermissionsUtil.getPermissionsNameStr(mContext, permissionsList);
        StringBuilder message = new StringBuilder(String.format(Locale.getDefault(), mPermissionDesc, name));
        message.append(String.format(Locale.getDefault(), "，您可以通过设置-应用-%s-权限开启后再使用该功能", AppUtil.getAppName(mContext)));
        String positiveText = isBaseActivity && (2 == TKOpenPluginConfig.getPermissionDeniedType() || 3 == TKOpenPluginConfig.getPermissionDeniedType()) ? "去授权" : "确定";
        String negativeText = isBaseActivity && (2 == TKOpenPluginConfig.getPermissionDeniedType() || 3 == TKOpenPluginConfig.getPermissionDeniedType()) ? "暂不授权" : "取消";
        showDialog(mContext, "温馨提示", message.toString(),  positiveText, negativeText);
    }

    /**
     * 仅用于弹框申请权限 (系统权限申请弹框勾选一直拒绝时，弹出此提示框)
     */
    @Override
    public void needShowRationale(List<String> permissions) {
        // The dialog works from a copy because the next line empties the list the caller passed
        // in.
        List<String> permissionsList = new ArrayList<>(permissions);
        permissions.clear();

        needShowRationale = true;
        showDialog(permissionsList, true);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        if (needShowRationale) {
            return;
        }
        // Types 1 and 3 show the dialog with confirm/cancel labels, and its right button only
        // closes it because needShowRationale is false. Any other type shows just the formatted
        // description, without the settings hint, through Common.tips.
        if (1 == TKOpenPluginConfig.getPermissionDeniedType() || 3 == TKOpenPluginConfig.getPermissionDeniedType()) {
            showDialog(deniedPermissions, false);
        } else {
            String name = PermissionsUtil.getPermissionsNameStr(mContext, deniedPermissions);
            String message = String.format(Locale.getDefault(), mPermissionDesc, name);
            Common.tips(mContext, message);
        }
    }

    /**
     * 仅用于弹框申请权限
     * @param title 标题
     * @param message 提示内容
     * @param positiveText "确定"按钮文字
     * @param negativeText "取消"按钮文字
     */
    private void showDialog(final Context context, String title, String message, String positiveText, String negativeText) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView = inflater.inflate(R.layout.common_dialog_custom_view, null);
        TextView dialogTitle = customView.findViewById(R.id.dialog_title);
        dialogTitle.setVisibility(View.VISIBLE);
        dialogTitle.setText(title);

        TextView dialogContent = customView.findViewById(R.id.dialog_content);
        // The message goes through Html.fromHtml, so mPermissionDesc may carry HTML markup, and a
        // literal '<' in it would be parsed as markup.
        dialogContent.setText(Html.fromHtml(message));

        final Dialog dialog = new Dialog(context);
        View layout = inflater.inflate(R.layout.common_dialog, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btnLeft = layout.findViewById(R.id.btn_left);
        Button btnRight = layout.findViewById(R.id.btn_right);

        btnLeft.setText(negativeText);
        btnLeft.setTextColor(Color.parseColor("#999999"));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnRight.setText(positiveText);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.cancel();
                // The settings page opens only after a rationale dialog and only under deny type 2
                // or 3; otherwise this button just closes the dialog like the left one.
                if (R.id.btn_right == v.getId() && needShowRationale
                        && (2 == TKOpenPluginConfig.getPermissionDeniedType() || 3 == TKOpenPluginConfig.getPermissionDeniedType())) {
                    PermissionsUtil.startSystemPermissionSetting(mContext);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        LinearLayout dialogPanel = layout.findViewById(R.id.linear_dialog_panel);
        dialogPanel.addView(customView);

        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // The dialog width is 8/9 of the shorter screen side, capped at 320dp. For example,
        // 1080x2340 at density 3 gives 1080*8/9 = 960 against a cap of 960, so 960; 1440x3040 at
        // density 3.5 gives 1280 against a cap of 1120, so 1120.
        int width = w >= h ? h : w;
        int maxW = (int) (320 * dm.density);
        width = (width * 8 / 9) < maxW ? (width * 8 / 9) : maxW;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getDecorView().requestLayout();
        // A tap outside the dialog cancels it without running either button's action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
