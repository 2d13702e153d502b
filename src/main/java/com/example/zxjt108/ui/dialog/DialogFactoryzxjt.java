/*
 * Builds the app's dialogs from one lazily created shared factory instance. These include alert
 * dialogs whose confirm button opens an update link, finishes an Activity, or clears the stored
 * cookie and then finishes. Others are plain styled dialogs over selection layouts, a
 * bottom-anchored full-width picture dialog, and a video tips dialog that forwards its data to
 * H5Utils.setJson. Callers receive the dialog and show it themselves. onKeyDownNotCancleDialog is
 * the shared helper that keeps a dialog open against outside touches and the back key, and click
 * handlers report to the SensorsData tracker after dismissing.
 */
package com.example.zxjt108.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.zxjt108.base.widget.R;
import com.example.zxjt108.engine.customer.CustomerInformation;
import com.example.zxjt108.util.H5Utils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * dialog 工厂方法实现类
 */
public class DialogFactoryzxjt {
	public static DialogFactoryzxjt mDialogFactory = null;
	
	private DialogFactoryzxjt() {

	};
	/**
	 * Creates the instance only on the first call, and later calls return the same object.
	 */
	public static DialogFactoryzxjt getDialogFactory() {
		if (mDialogFactory == null)
			mDialogFactory = new DialogFactoryzxjt();
		return mDialogFactory;

	}

	/**
	 * Returning true for a back event with repeat count 0 marks it handled, so the dialog's
	 * default back handling does not get it; other keys return false and pass through, while
	 * cancel alone decides outside-touch closing.
	 */
	public static void onKeyDownNotCancleDialog(final Dialog dialog, final Context context, boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);//点击空白不会消失
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//点击返回键不会消失
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
	}
	/** 更新提示 */
	@SuppressWarnings("deprecation")
	public  Dialog CreateUpdataVersionDialog(final Context context, final String path) {
		// Optional update prompt: confirm parses path as a Uri, starts an ACTION_VIEW intent on it
		// and closes, while cancel has a null listener and only closes.
		Dialog dialog = new AlertDialog.Builder(context).setMessage(R.string.whether_updata_version)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(path);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
						dialog.dismiss();
						// Reports the button click to the SensorsData auto-track helper after the
						// dialog is dismissed.
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		return dialog;
	}

	/** 更新提示 */
	@SuppressWarnings("deprecation")
	public  Dialog CreateMustUpdataVersionDialog(final Context context, final String path) {
		// Mandatory variant: it has the same confirm action but no negative button, so the prompt
		// offers only the link.
		Dialog dialog = new AlertDialog.Builder(context).setMessage(R.string.update_version)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(path);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				}).create();
		return dialog;
	}

	/**创建加载正在加载提示漏框*/
	public  ProgressDialog CreateLodingDialog(Context context, String msg) {

		// ProgressDialog.show creates and displays the dialog with an empty title and msg as its
		// text.
		ProgressDialog mydialog = ProgressDialog.show(context, "", msg);
		mydialog.setCanceledOnTouchOutside(true);
		mydialog.dismiss();
		return mydialog;
	} 
	@SuppressWarnings("deprecation")
	public  Dialog CreateFinishDialog (final Activity act){
		// Confirm finishes act and then dismisses the dialog, while cancel closes without
		// finishing.
		Dialog dialog = new AlertDialog.Builder(act).setMessage(R.string.confirm_exit_online_account)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						act.finish();
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		return dialog;
	} 
	@SuppressWarnings("deprecation")
	public  Dialog CreateBackHomeDialog (final Activity act){
		Dialog dialog = new AlertDialog.Builder(act).setMessage(R.string.confirm_exit_online_account)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						// Replaces the shared customer cookie with an empty string before
						// finishing, which is the only difference from CreateFinishDialog.
						CustomerInformation.getCarInfoInstance().setCookie("");
						act.finish();
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		return dialog;
	} 
	public Dialog CreateBankListDialog(Context context) {
		// Shares activity_selecteducation_dialog with CreatePersonInfoDialog and
		// CreateDepartmentDialog, and this one sets the title to the select_thrid_bank string.
		Dialog dialog = new Dialog(context, R.style.dialog_bank);
		dialog.setContentView(R.layout.activity_selecteducation_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView text_pupu=dialog.findViewById(R.id.txt_seledu_dialog_title);
		text_pupu.setText(context.getResources().getString(R.string.select_thrid_bank));
		return dialog;
	}
	public Dialog CreatePersonInfoDialog(Context context) {
		// Same style and layout, but the title is left as the layout defines it.
		Dialog dialog = new Dialog(context, R.style.dialog_bank);
		dialog.setContentView(R.layout.activity_selecteducation_dialog);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	public Dialog CreateSupportBankListDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog_bank);
		// Uses the _new selection layout instead, and no title text is set.
		dialog.setContentView(R.layout.activity_selecteducation_dialog_new);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	public Dialog CreateDepartmentDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog_bank);
		dialog.setContentView(R.layout.activity_selecteducation_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView text_pupu=dialog.findViewById(R.id.txt_seledu_dialog_title);
		// Same as CreateBankListDialog except that the title comes from selectBusiness.
		text_pupu.setText(context.getResources().getString(R.string.selectBusiness));
		return dialog;
	}


	//从底部弹出、宽度铺满屏幕的选择本地图片对话框
	public Dialog creatLocalPiceDialog(Context context) {
		Dialog mydialog = new Dialog(context, R.style.openaccount_CustomDialog);
		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mydialog.setContentView(R.layout.dialog_select_local_pic);
		Window window = mydialog.getWindow();
		// An empty BitmapDrawable replaces the style's window background, so only the layout's own
		// drawing shows.
		window.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);//显示在底部
		// context must be an Activity, because its window manager is read for the display width;
		// any other Context throws ClassCastException at the cast.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 1080-pixel-wide display lp.width becomes 1080, so the dialog spans the
		// screen.
		lp.width = (int) (dm.widthPixels );//铺满整个屏幕宽度
		window.setAttributes(lp);
		return mydialog;
	}

	public Dialog creatBackDoorDialog(Context context) {
		// Neither an outside touch nor the back key closes this dialog, so controls in its layout
		// must dismiss it.
		Dialog mydialog=new Dialog(context,R.style.openresult_check);
		mydialog.setContentView(R.layout.dialog_backdoor);
		onKeyDownNotCancleDialog(mydialog,context,false);
		return mydialog;
	}
	public Dialog creatPwdDialog(Context context) {
		// Unlike the backdoor dialog, an outside touch closes this one, and back-key handling is
		// left at its default.
		Dialog mydialog=new Dialog(context,R.style.openresult_check);
		mydialog.setContentView(R.layout.dialog_pwd);
		mydialog.setCanceledOnTouchOutside(true);
		return mydialog;
	}



	/**
	 * 上传视频过程中，重新弹框无法取消,获取消息内容
	 */
	public Dialog creatVideoTipsDialog(String text, final String errorMsg, final String rspAnychat, final String action, final Context context, Dialog mydialog) {
		// Dismisses the dialog the caller passes in, if any, so only the new tips dialog is left
		// on screen.
		if (mydialog != null) {
			mydialog.dismiss();
		}
		Dialog dialog = new Dialog(context, R.style.openaccount_CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_videotips);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView textView = (TextView) dialog.findViewById(R.id.tv_dialog_videotips);
		textView.setText(text);
		TextView iKnowView = (TextView) dialog.findViewById(R.id.tv_dialog_videotips_iknow);
		iKnowView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Closes first, then hands rspAnychat, errorMsg and action to H5Utils.setJson with
				// context cast to an Activity, so context must be an Activity.
				dialog.dismiss();
				H5Utils.setJson(rspAnychat, ((Activity) context), errorMsg, action);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// Outside touches and the back key are blocked, so tapping the tips button is the only way
		// to close it and pass the data on.
		onKeyDownNotCancleDialog(dialog, context, false);
		return dialog;
	}
}
