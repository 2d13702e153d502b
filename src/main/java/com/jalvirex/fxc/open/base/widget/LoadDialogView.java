/*
 * Keeps at most one loading dialog in a static field, inflating the layout whose id
 * TKOpenPluginConfig supplies and filling in an optional message. dismssDialog closes and forgets
 * it.
 */
package com.jalvirex.fxc.open.base.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvirex.fxc.open.base.R;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;

public class LoadDialogView {
    private static Dialog dialog;

    public static void dismssDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field makes later calls start fresh even when the dialog was not
            // showing.
            dialog = null;
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showDialog(Context context, String msg) {
        // A showing dialog is dismissed before replacement; one that is not showing is simply
        // overwritten.
        if (dialog != null && dialog.isShowing()) {
            dismssDialog();
        }
        View view = View.inflate(context, TKOpenPluginConfig.getLoadingViewId(), null);
        TextView tv = view.findViewById(R.id.tv_dialog_msg);
        if (tv != null && !TextUtils.isEmpty(msg)) {
            tv.setText(msg);
        }
        dialog = new AlertDialog.Builder(context, R.style.FXC_LoadingDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The view is set after show() so it replaces the layout AlertDialog installs when first
        // shown.
        dialog.setContentView(view);
    }
}
