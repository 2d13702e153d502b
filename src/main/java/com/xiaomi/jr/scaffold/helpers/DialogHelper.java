/*
 * All dialogs here funnel into showDialog, which turns a title, an optional rich-text message and
 * two button texts into an AlertDialog and shows it through DialogManager under a caller-given
 * tag. The public variants differ only in what they fix: the layout (plain or scrolling), the
 * gravity (centre or bottom), and whether a button click dismisses the dialog. The message view is
 * built inside the dialog's custom-view callback, so the text is formatted only when the dialog
 * creates its view.
 */
package com.xiaomi.jr.scaffold.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.richtext.RichTextFormatter;
import com.xiaomi.jr.richtext.RichTextLinks;
import com.xiaomi.jr.scaffold.R;

public class DialogHelper {
    /**
     * 展示网页弹窗。
     *
     * @param context  Context
     * @param title    标题
     * @param message  消息
     */
    public static void showWebDialog(Context context,
                                     String title, String message) {
        // Shows a back-cancelable dialog with the default positive text, no cancel text and no
        // listeners, under the "web_dialog" tag. Clicking the button dismisses it.
        showCancelableDialog(context, title, message, true, null, null, null, null, "web_dialog");
    }

    /**
     * 带滑动的dialog
     */
    public static void showScrollDialog(Context context, String title, String message,
                                        final boolean cancelable,
                                        boolean dismissOnClick,
                                        String positiveString,
                                        String cancelText,
                                        DialogInterface.OnClickListener onClickListener,
                                        DialogInterface.OnClickListener cancelListener,
                                        final String uploadTag) {
        // Same as showCommonDialog, except that it inflates dialog_common_scroll instead of
        // dialog_common.
        showDialog(context, Gravity.CENTER, R.layout.dialog_common_scroll, title, message, cancelable, dismissOnClick, positiveString, cancelText, onClickListener, cancelListener, uploadTag);
    }

    /**
     * 展示对话框。
     *
     * @param context  Context
     * @param title    标题
     * @param message  消息
     * @param cancelable 对话框是否可以用back key取消
     * @param dismissOnClick 点击按钮后是否关闭对话框
     * @param positiveString 确认按钮文字
     * @param cancelText 取消按钮文字
     * @param onClickListener 确认按钮点击监听
     * @param cancelListener  取消按钮点击监听
     * @param uploadTag       埋点标记
     */
    public static void showCommonDialog(Context context,
                         String title, String message, final boolean cancelable,
                         boolean dismissOnClick,
                         String positiveString,
                         String cancelText,
                         DialogInterface.OnClickListener onClickListener,
                         DialogInterface.OnClickListener cancelListener, final String uploadTag) {
        showDialog(context, Gravity.CENTER, R.layout.dialog_common, title, message, cancelable, dismissOnClick, positiveString, cancelText, onClickListener, cancelListener, uploadTag);
    }

    /**
     * 可控制back键不响应的dialog
     */
    public static void showCancelableDialog(Context context, String title, String message, final boolean cancelable,
                                            String positiveString,
                                            String cancelText,
                                            DialogInterface.OnClickListener onClickListener,
                                            DialogInterface.OnClickListener cancelListener, final String uploadTag) {
        // Always dismisses on a button click. The cancelable flag only governs cancelling, such as
        // with the back key.
        showDialog(context, Gravity.CENTER, R.layout.dialog_common, title, message, cancelable, true, positiveString, cancelText, onClickListener, cancelListener, uploadTag);
    }

    public static void showBottomDialog(Context context, String title, String message, final boolean cancelable,
                                        String positiveString,
                                        String cancelText,
                                        DialogInterface.OnClickListener onClickListener,
                                        DialogInterface.OnClickListener cancelListener, final String uploadTag) {
        // Identical to showCancelableDialog except that the dialog is placed at the bottom of the
        // screen.
        showDialog(context, Gravity.BOTTOM, R.layout.dialog_common, title, message, cancelable, true, positiveString, cancelText, onClickListener, cancelListener, uploadTag);
    }

    /**
     * The resource layout must contain a message_textview whenever a non-empty message is passed,
     * because in that case that view is looked up and configured unconditionally.
     */
    public static void showDialog(Context context, int gravity, final int resource, String title, String message, final boolean cancelable,
                                  boolean dismissOnClick,
                                  String positiveString,
                                  String cancelText,
                                  DialogInterface.OnClickListener onClickListener,
                                  DialogInterface.OnClickListener cancelListener, final String uploadTag) {

        // 默认文案为“我知道了”
        if (TextUtils.isEmpty(positiveString)) {
            // A null or empty positiveString falls back to the resource text. cancelText is passed
            // on as given, even when null.
            positiveString = context.getString(R.string.dialog_confirm_text_i_know);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positiveString, onClickListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(cancelable)
                .setDismissOnButtonClick(dismissOnClick)
                .setGravity(gravity)
                .setCustomView(dialog -> {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View customView = inflater.inflate(resource, null, false);
                    TextView tv = null;
                    // With a null or empty message nothing is looked up, tv stays null, and the
                    // layout's message view keeps its inflated content.
                    if (!TextUtils.isEmpty(message)) {
                        tv = customView.findViewById(R.id.message_textview);
                        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        // A 10-character message is centred, while one of 15 or more characters
                        // keeps the layout's alignment.
                        if (message.length() < 15) {
                            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        // Literal <br> tags become newlines before rich-text formatting, so
                        // "a<br>b" is shown on two lines.
                        RichTextFormatter.applyRichText(tv, message.replace("<br>", "\n"));
                    }

                    if (null != tv) {
                        // Links are bound to the dialog only when a message was actually
                        // formatted.
                        RichTextLinks.bindDialog(tv, dialog);
                    }
                    return customView;
                }).create();

        DialogManager.show(alertDialog, context, uploadTag);

    }
}
