/*
 * Builds and shows a standard message dialog with up to two buttons, and tracks one current dialog
 * in static state. Callers set the static user listeners before calling showDialog. The internal
 * cancel, dismiss and key listeners forward to them and clear them, so each registration serves
 * one dialog. With the clean flag set, a showing tracked dialog is dismissed first and the new
 * dialog becomes the tracked one. Button clicks go through commonListener, which reads the value
 * and dialog stored in each button's tags.
 */
package com.jalvirex.fxc.open.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.R;

public class CommonAlertDialog {
    private static final String TAG = "CommonDialog";
    /**
     * Tag values passed as "which" to OnUserClickListener, telling callers which button was
     * pressed.
     */
    public static final int btnCancelId = 19;
    public static final int btnConfirmId = 24;
    /**
     * Upper bound on dialog width, converted to pixels with the screen density in showDialog.
     */
    private static final int MAX_WIDTH = 320;// dp
    /**
     * The dialog last shown with the clean flag set; onDismissListener resets it to null.
     */
    private static Dialog messageDialog;

    private static DialogInterface.OnKeyListener userOnKeyListener;
    private static DialogInterface.OnCancelListener userOnCancelListener;
    private static DialogInterface.OnDismissListener userOnDismissListener;
    private static OnUserClickListener userListener;
    /**
     * Forwards the cancel once, then drops the user listener so it cannot fire for a later dialog.
     */
    private static DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (userOnCancelListener != null) {
                userOnCancelListener.onCancel(dialog);
                userOnCancelListener = null;
            }
        }
    };
    private static DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissals of any dialog other than the tracked one are ignored, so a replaced
            // dialog closing late does not wipe the newer dialog's state.
            if (dialog != messageDialog) {
                return;
            }
            messageDialog = null;
            userListener = null;
            userOnCancelListener = null;
            if (userOnDismissListener != null) {
                userOnDismissListener.onDismiss(dialog);
                userOnDismissListener = null;
            }
        }
    };
    private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false when no user listener is set lets the default key handling go on.
            if (userOnKeyListener != null) {
                return userOnKeyListener.onKey(dialog, keyCode, event);
            }
            return false;
        }
    };
    public static View.OnClickListener commonListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Each button's plain tag holds btnCancelId or btnConfirmId; it is parsed back to an
            // int through its string form.
            int value = Integer.parseInt(v.getTag().toString());
            boolean isUser = true;
            // Buttons built by showDialog carry their own dialog; otherwise the tracked dialog is
            // used.
            Dialog clicked = v.getTag(R.id.linear_dialog_panel) instanceof Dialog
                    ? (Dialog) v.getTag(R.id.linear_dialog_panel) : messageDialog;
            if (userListener != null) {
                // A true return dismisses the dialog and drops the listener; false keeps both.
                // Without a listener, isUser stays true and the dialog closes.
                isUser = userListener.onClick(clicked, value);
                if (isUser) {
                    userListener = null;
                }
            }
            if (clicked != null && isUser) {
                clicked.dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    /**
     * Acts only on the tracked dialog; dialogs shown without the clean flag are not reached.
     */
    public static void dismissDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public static void setOnCancelListener(
            DialogInterface.OnCancelListener onCancelListener) {
        CommonAlertDialog.userOnCancelListener = onCancelListener;
    }

    public static void setOnClickListener(OnUserClickListener listener) {
        CommonAlertDialog.userListener = listener;
    }

    public static void setOnDismissListener(
            DialogInterface.OnDismissListener onDismissListener) {
        CommonAlertDialog.userOnDismissListener = onDismissListener;
    }

    public static void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        CommonAlertDialog.userOnKeyListener = onKeyListener;
    }

    /**
     * @param btn1    文本
     * @param btn2    文本
     */
    public static Dialog showDialog(Context context, String message,
                                    String btn1, String btn2) {


        // No title, and the clean flag is on, so any tracked dialog is replaced.
        return showDialog(context, null, message, btn1, btn2, true);
    }

    /**
     * @param title   非空显示
     * @param btn1    文本
     * @param btn2    文本
     */
    public static Dialog showDialog(Context context, String title,
                                    String message, String btn1, String btn2, boolean isCleanExitDialog) {


        if (context == null)
            return null;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_dialog_custom_view, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        TextView content = ((TextView) view.findViewById(R.id.dialog_content));
        // The message is parsed as HTML, so markup such as line breaks is rendered.
        content.setText(Html.fromHtml(message));

        // Wraps the inflated content as an ordinary window, without copied window attributes.
        return showDialog(context, view, title, btn1, btn2, isCleanExitDialog,
                false, null);
    }

    /**
     * @param btn1              文本
     * @param btn2              文本
     * @param isCleanExitDialog 是否清楚已存在的对话框
     */
    public static Dialog showDialog(Context context, View view, String title,
                                    String btn1, String btn2, boolean isCleanExitDialog,
                                    boolean isSystemWindow, WindowManager.LayoutParams wmLp) {

        if (context == null) {
            return null;
        }

        // The old dialog is dismissed only on API 17 and up, where isDestroyed exists, and only if
        // its owner activity is absent or alive. On older versions it stays open.
        if (isCleanExitDialog && messageDialog != null
                && messageDialog.isShowing()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && (messageDialog.getOwnerActivity() == null
                || !messageDialog.getOwnerActivity().isDestroyed())) {
            try {
                messageDialog.dismiss();
                messageDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Dialog dialog = new Dialog(context);
        // The owner activity is what the destroyed check above reads on later calls.
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.common_dialog, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button confirm = (Button) dialogView.findViewById(R.id.btn_left);
        Button cancel = (Button) dialogView.findViewById(R.id.btn_right);
        TextView fxcLine = (TextView) dialogView.findViewById(R.id.dialog_common_line);
        // btn1 labels the R.id.btn_right view and reports btnConfirmId. btn2 labels R.id.btn_left
        // and reports btnCancelId.
        if (!TextUtils.isEmpty(btn1)) {
            cancel.setTag(btnConfirmId);
            // Storing the dialog on the button lets the click close this exact dialog even after
            // another one is tracked.
            cancel.setTag(R.id.linear_dialog_panel, dialog);
            cancel.setText(btn1);
            cancel.setOnClickListener(commonListener);
            cancel.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(btn2)) {
            confirm.setTag(btnCancelId);
            confirm.setTag(R.id.linear_dialog_panel, dialog);
            confirm.setText(btn2);
            confirm.setOnClickListener(commonListener);
            confirm.setVisibility(View.VISIBLE);
        } else {
            // With a single button, the divider and the second button are hidden, and the
            // remaining button gets the single-button background.
            fxcLine.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            cancel.setBackgroundResource(R.drawable.dialog_singlebtn_normal_bg);
        }
        LinearLayout linearLayout = (LinearLayout) dialogView
                .findViewById(R.id.linear_dialog_panel);
        linearLayout.addView(view);
        dialog.setContentView(dialogView);
        dialog.setOnCancelListener(onCancelListener);
        if (isCleanExitDialog) {
            dialog.setOnDismissListener(onDismissListener);
        } else {
            // Untracked dialogs get the user listeners directly, and the static fields are not
            // cleared for them.
            dialog.setOnDismissListener(userOnDismissListener);
        }
        if (isCleanExitDialog) {
            dialog.setOnKeyListener(onKeyListener);
        } else {
            dialog.setOnKeyListener(userOnKeyListener);
        }

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        DisplayMetrics dm = null;
        dm = context.getResources().getDisplayMetrics();
        // The shorter screen side is used, so landscape does not widen the dialog. Width is the
        // smaller of 8/9 of that side and 320dp. For example, 1440x2560 at density 3.5 gives
        // w=1280 and max=1120, so 1120px.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width >= height) {
            width = height;
        }
        int max = (int) (MAX_WIDTH * dm.density);
        int w = width * 8 / 9;
        Log.i(TAG, " dm.density:" + dm.density + " dm.widthPixels:"
                + dm.widthPixels + " dm.heightPixels:" + dm.heightPixels
                + " max:" + max + " w:" + w);
        if (w < max) {
            max = w;
        }
        dialog.getWindow().setLayout(max, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getDecorView().requestLayout();

        if (isSystemWindow)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // Only dim amount and alpha are copied from the given params.
        if (wmLp != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = wmLp.dimAmount;
            lp.alpha = wmLp.alpha;
            dialog.getWindow().setAttributes(lp);
        }

        // Shown only for a non-Activity context or an activity that is not finishing. It is not
        // cancelable, so the back key and outside touches do not close it; only the buttons or
        // dismissDialog do, while key events still reach the key listener.
        if (!(context instanceof Activity) || (!((Activity) context).isFinishing() && !dialog.isShowing())) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            if (isCleanExitDialog) {
                // Tracked only when it was actually shown with the clean flag set.
                messageDialog = dialog;
            }
        }
        // Returned even when it was not shown, so callers must not assume it is visible.
        return dialog;
    }

    /**
     * Return true to let the click dismiss the dialog, or false to keep it open.
     */
    public interface OnUserClickListener {
        boolean onClick(DialogInterface dialog, int which);
    }

    public interface OnUserClickListener2 {
        boolean onClick(DialogInterface dialog, int which, View v);
    }
}
