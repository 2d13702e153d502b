/*
 * Wraps one bottom-anchored Dialog with a title, a message and two buttons, filled from a string
 * map. createDialog must run before setDialogContent, because setDialogContent uses the dialog and
 * the views that createDialog looks up. displayDialog and cancelDialog do nothing until then.
 * releaseDialog dismisses the dialog and drops the context.
 */
package com.norlatix.idnfc.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatix.common.component.GroupButton;
import com.norlatix.common.util.AppUtils;
import com.norlatix.idnfc.R;
import com.norlatix.eid.presenter.DialogCallback;

import java.util.Map;

public class NfcDialogHelper {
    private TextView titleView;
    private TextView messageView;
    private GroupButton cancelButton;
    private GroupButton confirmButton;
    private Dialog dialog;
    private Context context;

    public NfcDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the keys titleStr, msgStr, cancelStr and confirmStr. An empty title, message or
     * confirm text leaves whatever that view showed before, while an empty cancel text hides the
     * left button. isDissmiss controls whether back or an outside tap can close the dialog.
     */
    public void setDialogContent(Map child, int gravity, boolean isDissmiss, final DialogCallback callback) {
        dialog.setCancelable(isDissmiss);

        String title = (String) child.get("titleStr");
        String msg;
        // While offline, the map's msgStr is ignored and the network error string is shown
        // instead.
        if (AppUtils.isNetworkConnected(context)) {
            msg = (String) child.get("msgStr");
        } else {
            msg = context.getResources().getString(R.string.norlatix_error_network);
        }
        String cancel = (String) child.get("cancelStr");
        String confirm = (String) child.get("confirmStr");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            // The cancel button is hidden while a dialog has no cancel text.
            cancelButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }
        // A gravity of zero or less keeps the window's current gravity; Gravity.BOTTOM passes this
        // check.
        if (gravity > 0) {
            dialog.getWindow().setGravity(gravity);
        }
        // The listeners are replaced on every call, so only the most recent callback receives
        // clicks.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    /**
     * Builds a fresh dialog and caches its four views for setDialogContent. Calling it again
     * replaces the earlier dialog without dismissing it.
     */
    public void createDialog() {
        dialog = new Dialog(context, R.style.BottomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.norlatix_nfc_dialog_circle, null);
        dialog.setContentView(view);
        titleView = view.findViewById(R.id.title_ID);
        messageView = view.findViewById(R.id.message_ID);
        cancelButton = view.findViewById(R.id.cancel_ID);
        confirmButton = view.findViewById(R.id.confirm_ID);

        view.setBackgroundResource(R.drawable.norlatix_shape_dialog_prompt);
        // The cast relies on setContentView having already attached the view, so its layout params
        // exist and carry margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The width is the screen width minus 16dp, and the bottom margin lifts the card 8dp off
        // the screen edge.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 16);
        layoutParams.bottomMargin = AppUtils.dpToPx(context, 8);
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    public void releaseDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The context is cleared even when no dialog was ever created.
        context = null;
    }

    public void displayDialog() {
        // The isShowing check keeps a dialog that is already visible from being shown again.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void cancelDialog() {
        if (dialog != null) {
            // cancel only hides the dialog; the same object can be shown again through
            // displayDialog.
            dialog.cancel();
        }
    }
}
