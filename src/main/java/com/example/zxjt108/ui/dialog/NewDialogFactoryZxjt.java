/*
 * Builds the app's modal dialogs and returns them to callers through one shared instance from
 * getDialogFactory. Most factories create a MyDiaLog with a text size and three colours read from
 * resources, then set the message and a single flag. Each attaches a bottom-button listener in
 * which both buttons dismiss and the positive one may also act: clear the cookie and broadcast,
 * check a RadioButton, open a URL, or open the app settings page. Most then call
 * onKeyDownNotCancleDialog, which sets outside-touch cancelling, swallows back presses and shows
 * the dialog only if it is not already showing. The progress and loading factories build
 * MyProgressDialog or plain Dialog instances instead.
 */
package com.example.zxjt108.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.zxjt108.base.widget.R;
import com.example.zxjt108.engine.customer.CustomerInformation;
import com.example.zxjt108.ui.dialog.MyDiaLog.OnClickBottomListener;

public class NewDialogFactoryZxjt {

    /**
     * Shared instance, null until the first getDialogFactory call; being public, it can also be
     * read or replaced directly.
     */
    public static NewDialogFactoryZxjt mDialogFactory;

    private NewDialogFactoryZxjt() {}

    /**
     * Creates the instance lazily on the first call and returns that same object on later calls;
     * the private constructor leaves this as the only way to build one.
     */
    public static NewDialogFactoryZxjt getDialogFactory() {
        if (mDialogFactory == null) {
            mDialogFactory = new NewDialogFactoryZxjt();
        }
        return mDialogFactory;
    }

    // 退出确认弹框,确定后清空cookie并发送关闭应用广播
    public Dialog CreateBackHomeDialog(final Activity act) {
        int txtTitle = act.getResources().getColor(R.color.solid_black);
        int txtBtnPositive = act.getResources().getColor(R.color.hang_up_phone);
        int txtBtnNegtive = act.getResources().getColor(R.color.hang_up_phone);
        // Both button colours come from the same resource here, and the title text size is 18.0f.
        final MyDiaLog backHomeDialog = new MyDiaLog(act, 18.0f, txtTitle, txtBtnPositive, txtBtnNegtive);

        // Neither show() nor onKeyDownNotCancleDialog is called, so the caller must show the
        // dialog, and back and outside touches keep the dialog's default behaviour.
        backHomeDialog.setMessage("\u786e\u5b9a\u9000\u51fa\u7f51\u4e0a\u5f00\u6237").setSingle(false).setOnClickBottomListener(new OnClickBottomListener() {

            @Override
            public void onPositiveClick() {
                // The cookie is set to an empty string before the broadcast is sent, so it is
                // already empty by the time any receiver runs.
                CustomerInformation.getCarInfoInstance().setCookie("");
                // This action string must match the one the receivers register for, or nothing
                // reacts to the broadcast.
                Intent intent = new Intent("com.android.zxjt108.closeapp");
                act.sendBroadcast(intent);
                backHomeDialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                backHomeDialog.dismiss();
            }
        });
        return backHomeDialog;
    }

    // 提示弹框,确定后选中传入的RadioButton
    public Dialog CreateControllorDialog(final Activity activity, final RadioButton rb, String message) {
        int txtTitle = activity.getResources().getColor(com.example.zxjt108.base.widget.R.color.solid_black);
        int txtBtnPositive = activity.getResources().getColor(com.example.zxjt108.base.widget.R.color.solid_red);
        int txtBtnNegtive = activity.getResources().getColor(R.color.hang_up_phone);
        final MyDiaLog ratepayDialog = new MyDiaLog(activity, 16.0f, txtTitle, txtBtnPositive, txtBtnNegtive);

        ratepayDialog.setMessage(message).setSingle(true).setOnClickBottomListener(new OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                rb.setChecked(true);
                ratepayDialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                ratepayDialog.dismiss();
            }
        }).show();
        // show() has already run, so isShowing is true and the helper skips its own show; here it
        // only disables outside-touch cancelling and blocks the back key.
        onKeyDownNotCancleDialog(ratepayDialog, activity, false);
        return ratepayDialog;
    }

    // 数据加载错误弹框,确定后选中传入的RadioButton
    public Dialog CreateCreditDialog(final Context context, final RadioButton rb_credit_null, boolean isCanceledOnTouchOutside) {
        int txtTitle = context.getResources().getColor(R.color.solid_black);
        int txtBtnPositive = context.getResources().getColor(R.color.solid_red);
        int txtBtnNegtive = context.getResources().getColor(R.color.hang_up_phone);
        final MyDiaLog CreditDialog = new MyDiaLog(context, 16.0f, txtTitle, txtBtnPositive, txtBtnNegtive);

        CreditDialog.setMessage("\u6570\u636e\u52a0\u8f7d\u9519\u8bef,\u4e3a\u60a8\u91cd\u65b0\u52a0\u8f7d").setSingle(true).setOnClickBottomListener(new OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // Any follow-up work comes from listeners on rb_credit_null; CompoundButton only
                // notifies them when the checked state actually changes, so a button that is
                // already checked triggers nothing.
                rb_credit_null.setChecked(true);
                CreditDialog.dismiss();

            }

            @Override
            public void onNegtiveClick() {
                CreditDialog.dismiss();
            }
        }).show();
        onKeyDownNotCancleDialog(CreditDialog, context, isCanceledOnTouchOutside);
        return CreditDialog;
    }

    // 创建等待对话框(不显示)
    public ProgressDialog CreateLoadDialog(Context context, String message, int resId, boolean isCanceledOnTouchOutside) {
        MyProgressDialog myProgressDialog = new MyProgressDialog(context);
        myProgressDialog.setImageResId(resId).setMessage(message);
        return myProgressDialog;
    }

    // 创建等待对话框并显示
    public ProgressDialog CreateLoadingDialog(Context context, String message, int resId, boolean isCanceledOnTouchOutside) {
        MyProgressDialog myProgressDialog = new MyProgressDialog(context);
        myProgressDialog.setImageResId(resId).setMessage(message).show();
        return myProgressDialog;
    }

    // 创建升级弹框(强制更新)
    public Dialog CreateMustUpdataVersionDialog(final Context context, final String url) {
        int txtTitle = context.getResources().getColor(R.color.solid_black);
        int txtBtnPositive = context.getResources().getColor(R.color.solid_red);
        int txtBtnNegtive = context.getResources().getColor(R.color.hang_up_phone);
        final MyDiaLog mustUpdataVersionDialog = new MyDiaLog(context, 18.0f, txtTitle, txtBtnPositive, txtBtnNegtive);

        mustUpdataVersionDialog.setMessage("\u8bf7\u66f4\u65b0\u7248\u672c").setSingle(true).setOnClickBottomListener(new OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // Uri.parse does not validate, so whether anything opens depends on an installed
                // app matching the URL.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                mustUpdataVersionDialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                mustUpdataVersionDialog.dismiss();
            }
        }).show();
        onKeyDownNotCancleDialog(mustUpdataVersionDialog, context, false);
        return mustUpdataVersionDialog;
    }

    // 创建透明背景的等待对话框并显示
    public ProgressDialog CreateProgressDialog(Context context, String message, int resId, boolean
            isCanceledOnTouchOutside) {
        MyProgressDialog myProgressDialog = new MyProgressDialog(context);
        myProgressDialog.setImageResId(resId).setMessage(message);
        // This helper call is what shows this progress dialog, since nothing before it calls
        // show(); outside-touch cancelling follows the parameter.
        onKeyDownNotCancleDialog(myProgressDialog, context, isCanceledOnTouchOutside);
        // A transparent window background leaves only the dialog's own content visible; setting it
        // after showing still takes effect on the same window.
        myProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return myProgressDialog;
    }

    // 创建提示弹框
    public Dialog CreateRatepayAttentionDialog(final Context context, String message) {
        int txtTitle = context.getResources().getColor(R.color.solid_black);
        int txtBtnPositive = context.getResources().getColor(R.color.solid_red);
        int txtBtnNegtive = context.getResources().getColor(R.color.hang_up_phone);
        final MyDiaLog ratepayDialog = new MyDiaLog(context, 16.0f, txtTitle, txtBtnPositive, txtBtnNegtive);

        ratepayDialog.setMessage(message).setSingle(true).setOnClickBottomListener(new OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                ratepayDialog.dismiss();

            }

            @Override
            public void onNegtiveClick() {
                ratepayDialog.dismiss();

            }
        }).show();

        onKeyDownNotCancleDialog(ratepayDialog, context, false);
        return ratepayDialog;
    }

    // 创建升级弹框(选择更新)
    public Dialog CreateUpdataVersionDialog(final Context context, final String url, boolean isCanceledOnTouchOutside) {
        int txtTitle = context.getResources().getColor(R.color.solid_black);
        int txtBtnPositive = context.getResources().getColor(R.color.solid_red);
        int txtBtnNegtive = context.getResources().getColor(R.color.hang_up_phone);
        final MyDiaLog updataVersionDialog = new MyDiaLog(context, 18.0f, txtTitle, txtBtnPositive, txtBtnNegtive);

        updataVersionDialog.setMessage("\u662f\u5426\u66f4\u65b0\u7248\u672c").setSingle(false).setOnClickBottomListener(new OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                updataVersionDialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                updataVersionDialog.dismiss();
            }
        });
        onKeyDownNotCancleDialog(updataVersionDialog, context, isCanceledOnTouchOutside);
        return updataVersionDialog;
    }

    /**
     * Builds a plain Dialog from the loading style and layout and returns it unshown; no back-key
     * listener is attached.
     */
    public Dialog creatNewLoadingDialog(final Context context, String tips, boolean isCanceledOnTouchOutside) {
        Dialog dialog = new Dialog(context, R.style.zxjtloadingDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches never cancel this dialog, while the parameter controls setCancelable, so
        // true lets the back key cancel it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(isCanceledOnTouchOutside);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_load_zxjt, null);

        TextView tipView = (TextView) v.findViewById(R.id.tip_view);

        // TextUtils.isEmpty is true for both null and an empty string, and either case hides the
        // tip view instead of leaving a blank line.
        if (TextUtils.isEmpty(tips)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(tips);
        }

        dialog.setContentView(v);

        // A BitmapDrawable created with no bitmap draws nothing, which removes the window's
        // default frame background.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        return dialog;
    }

    // 退出提示弹框
    public Dialog creatOutDialog(final Activity activity) {
        int style = activity.getResources().getColor(R.color.txt_general_bg);
        int txtBtnPositive = activity.getResources().getColor(R.color.bg_rect);
        int txtBtnNegtive = activity.getResources().getColor(R.color.hang_up_phone);
        final MyDiaLog outDialog = new MyDiaLog(activity, 16.0f, style, txtBtnNegtive, txtBtnPositive);

        outDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        outDialog
                .setMessage(activity.getResources().getString(R.string.out_tips))
                .setTitle("\u63d0\u793a").setImageResId(R.color.bg_dialog_line).setSingle(false).setPositive("\u518d\u60f3\u60f3").setNegtive("\u53bb\u610f\u5df2\u51b3")
                .setOnClickBottomListener(new OnClickBottomListener() {

                    @Override
                    public void onPositiveClick() {
                        outDialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        outDialog.dismiss();
                    }
                });

        // Not shown earlier, so this call shows it, unless the activity is finishing.
        onKeyDownNotCancleDialog(outDialog, activity, false);

        return outDialog;
    }

    // 创建root弹框
    public Dialog creatRootDialog(final Context context) {
        int txtTitle = context.getResources().getColor(R.color.solid_black);
        int txtBtnPositive = context.getResources().getColor(R.color.solid_red);
        int txtBtnNegtive = context.getResources().getColor(R.color.hang_up_phone);

        final MyDiaLog rootDialog = new MyDiaLog(context, 18.0f, txtTitle, txtBtnPositive, txtBtnNegtive);
        rootDialog.setMessage("\u5f53\u524d\u8bbe\u5907\u4e3aroot\u8bbe\u5907,\u4e3a\u4e86\u4fdd\u8bc1\u60a8\u7684\u4fe1\u606f\u5b89\u5168,\u4e0d\u5efa\u8bae\u4f7f\u7528root\u8bbe\u5907\u8fdb\u884c\u5f00\u6237\u64cd\u4f5c!").setSingle(true)
                .setOnClickBottomListener(new OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        rootDialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        rootDialog.dismiss();
                    }
                }).show();

        onKeyDownNotCancleDialog(rootDialog, context, false);
        return rootDialog;
    }

    // 权限提示弹框,确定后跳转到应用详情设置页
    public Dialog creatTipPerssionDialog(final Context context, final int messageResId, final String positiveText, final String negtiveText,
                                         String title, final boolean isFinishAct) {

        int style = context.getResources().getColor(R.color.txt_general_bg);
        int txtBtnPositive = context.getResources().getColor(R.color.bg_rect);
        int txtBtnNegtive = context.getResources().getColor(R.color.hang_up_phone);
        final MyDiaLog outDialog = new MyDiaLog(context, 16.0f, style, txtBtnNegtive, txtBtnPositive);

        outDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        outDialog
                .setMessage(context.getResources().getString(messageResId))
                .setTitle(title).setImageResId(-1).setSingle(false).setPositive(positiveText).setNegtive(negtiveText)
                .setOnClickBottomListener(new MyDiaLog.OnClickBottomListener() {

                    @Override
                    public void onPositiveClick() {
                        outDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        // The package: scheme tells the settings screen which app to open; for a
                        // package named a.b the URI is package:a.b.
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent.setData(uri);

                        // The settings screen is launched before finish(), so it starts from the
                        // still-live activity.
                        context.startActivity(intent);

                        if (isFinishAct) {
                            ((Activity) context).finish();
                        }

                    }

                    @Override
                    public void onNegtiveClick() {
                        outDialog.dismiss();
                        if (isFinishAct) {
                            ((Activity) context).finish();
                        }
                    }
                });

        onKeyDownNotCancleDialog(outDialog, context, false);
        return outDialog;
    }

    /**
     * 屏蔽返回键,并在界面未结束且Dialog未显示时显示Dialog
     */
    public static void onKeyDownNotCancleDialog(Dialog d, Context context, boolean onTouchCanCanle) {
        // Outside-touch cancelling is set before the key listener and the show step, so it already
        // applies when the dialog first appears.
        d.setCanceledOnTouchOutside(onTouchCanCanle);
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back events whose repeat count is 0, which covers the
                // down and up of a normal press, so a tap never cancels the dialog; repeats from a
                // held key return false and reach the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        // The context is cast to Activity, so callers must pass one; the show is skipped when the
        // dialog is already visible, such as after a caller's own show(), or when the activity is
        // finishing.
        if (d != null && !d.isShowing() && !((Activity) context).isFinishing()) {
            d.show();
        }
    }
}
