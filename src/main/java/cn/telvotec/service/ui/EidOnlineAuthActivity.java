/*
 * Asks the user to approve an eID request with a fingerprint, then reports the outcome as a
 * broadcast limited to this app's package. After entry succeeds, startEntry chooses a path from
 * the app-auth extra read in doPreCreate: login finishes at once, open forwards to the eID entry,
 * and anything else builds the confirm screen. Button taps, the bottom dialog and fingerprint
 * callbacks all post message codes to one Handler, which starts enrollment, starts or cancels
 * authentication, or sends the success result. Cancel, the back key and devices without
 * fingerprint support send result "1", a matched fingerprint sends "2", and each result finishes
 * the activity.
 */
package cn.telvotec.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvotec.service.EidBroadcast;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.eid.R;
import com.norlatix.eid.presenter.DialogCallback;
import com.norlatix.eid.ui.EidDialog;
import com.norlatix.eid.util.EidUtils;
import com.norlatix.fingerprint.callback.FingerprintAuthCallback;
import com.norlatix.fingerprint.util.FingerprintUtils;
import com.norlatix.wallet.ui.BaseEntryActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.common.utils.Utils;

import java.util.Map;

public class EidOnlineAuthActivity extends BaseEntryActivity implements View.OnClickListener {

    private final String LOG_TAG = "EidOnlineAuthActivity";
    /**
     * The handler acts only on the MSG_ codes; REQUEST_CODE_DIALOG matches no case, so a dialog
     * button given it as its action just closes the dialog.
     */
    private static final int MSG_ENROLL_FINGER = 5;
    private static final int MSG_AUTHENTICATE = 6;
    private static final int MSG_CANCEL_AUTH = 7;
    private static final int MSG_AUTH_SUCCESS = 8;
    private static final int REQUEST_CODE_DIALOG = 100;

    private TextView labelText;     //文本提示1
    private TextView valueText;     //文本提示2
    private Button cancelButton;    //取消
    private Button confirmButton;   //确认
    private EidDialog dialog;
    private Map dialogParams;
    private Context context;
    /**
     * Can become null if the launch intent lacks the extra; every reader uses TextUtils, which
     * treats null like empty, so a missing extra leads to the full screen with unchanged labels.
     */
    private String appAuth = "";


    @Override
    protected void doDestroy() {
        // Dropping queued messages keeps a pending auth or result message from running after the
        // activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null) {
            dialog.destory();
        }
        super.doDestroy();
    }

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            appAuth = intent.getStringExtra(EidBroadcast.KEY_APP_AUTH);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is closed whenever the activity stops; it reopens only on another confirm
        // tap.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    protected void failEntry(int reason, String errDesc) {
        WalletLogger.warn(LOG_TAG, "enter failed because login failed");
        finish();
    }

    @Override
    protected void startEntry() {
        WalletLogger.debug(LOG_TAG, "doEntrySuccess==" + appAuth);

        // Login and open requests finish without calling setContentView, so the views and click
        // listeners are set up only on the else path.
        if (TextUtils.equals(EidBroadcast.VALUE_LOGIN, appAuth)) {
            finish();
        } else if (TextUtils.equals(EidBroadcast.VALUE_OPEN, appAuth)) {
            Bundle bundle = new Bundle();
            bundle.putString(EidBroadcast.KEY_APP_AUTH, EidBroadcast.VALUE_OPEN);
            EntryManager.getInstance().enter("norlatix.eID", this, bundle, -1);
            TrackingUtils.recordEvent("norlatix.eID");
            finish();
        } else {
            // Must be set before initData, because the dialog, the toasts and the fingerprint
            // calls all use context.
            this.context = this;
            setContentView(R.layout.norlatix_online_auth);

            initView();
            bindClickListeners();
            initData();
        }
    }

    private void initView() {
        labelText = findViewById(R.id.auth_tv_ID_1);
        valueText = findViewById(R.id.auth_tv_ID_2);
        cancelButton = findViewById(R.id.bt_cancel_ID);
        confirmButton = findViewById(R.id.bt_confirm_ID);
        ImageView imageView = findViewById(R.id.auth_tv_logo);
        imageView.setImageResource(DeviceInfo.getInstance().getLogoResId());



    }


    private void initData() {
        if (!TextUtils.isEmpty(appAuth)) {
            // For example "Name-Alice" shows "Name：" and "Alice", and "a-b-c" shows only a and b;
            // a value without "-" leaves both views with their layout text.
            String[] array = appAuth.split("-");
            if (array != null && array.length >= 2) {
                labelText.setText(array[0] + "：");
                valueText.setText(array[1]);
            }
        }

        // Created once here and reused by every showAuthDialog call through setParams.
        dialog = new EidDialog(context);
        dialog.createDialog();
    }


    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm_ID:
                // Fingerprint calls are made only on API 23 and above; older devices get a toast
                // and the cancel result "1".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //判断指纹模块是否可用
                    if (!FingerprintUtils.isFingerprintAvailable(context)) {
                        WalletLogger.debug(LOG_TAG, "finger not input");
                        dialogParams = EidUtils.getMapParam("1",
                                getResources().getString(R.string.finger_add_des),
                                getResources().getString(R.string.finger_verify_des),
                                getResources().getString(R.string.dialog_cancel_txt),
                                getResources().getString(R.string.finger_setting_des));

                        // Confirm posts MSG_ENROLL_FINGER to open enrollment; cancel posts
                        // REQUEST_CODE_DIALOG, which the handler ignores, so the screen stays open
                        // for another try.
                        showAuthDialog(dialogParams, handler, MSG_ENROLL_FINGER, REQUEST_CODE_DIALOG);
                        break;
                    }
                    //录入指纹完成后填写指纹
                    WalletLogger.debug(LOG_TAG, "finger has input");
                    dialogParams = EidUtils.getMapParam("6",
                            "",
                            getResources().getString(R.string.finger_verify_exist_des),
                            getResources().getString(R.string.dialog_cancel_txt),
                            "");
                    // Here confirm only closes the dialog and cancel posts MSG_CANCEL_AUTH to stop
                    // the scan; the scan itself starts from the next message, without waiting for
                    // a button.
                    showAuthDialog(dialogParams, handler, REQUEST_CODE_DIALOG, MSG_CANCEL_AUTH);

                    handler.sendEmptyMessage(MSG_AUTHENTICATE);//开始指纹识别
                } else {
                    WalletLogger.debug(LOG_TAG, "finger unsupport");
                    Utils.showToast(context, getResources().getString(R.string.finger_device_unsupport_des));
                    initJoinPoint();//取消并结束
                }
                break;
            case R.id.bt_cancel_ID:
                initJoinPoint();
                break;
            default:
                break;
        }

        // Runs after the switch for every clicked view, including the paths that break early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stops any running fingerprint scan, then reports result "1", which also finishes the
     * activity.
     */
    private void initJoinPoint() {
        handler.sendEmptyMessage(MSG_CANCEL_AUTH);
        sendAuthResult(1 + "");//取消
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The cancel result is sent first, and super still handles the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //拦截物理返回键，功能同点击取消
            initJoinPoint();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Created with no arguments while the activity is built, so it is tied to that thread's
     * looper, and dialog and fingerprint events all reach handleMessage on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ENROLL_FINGER:
                    FingerprintUtils.startEnrollment(context, -1);
                    break;
                case MSG_AUTHENTICATE:
                    // The outcome arrives in authCallback; FLAG_ONE is passed as given.
                    FingerprintUtils.authenticate(authCallback, EidBroadcast.FLAG_ONE);
                    break;
                case MSG_CANCEL_AUTH:
                    FingerprintUtils.cancelAuthentication();
                    break;
                case MSG_AUTH_SUCCESS:
                    sendAuthResult(2 + "");//成功
                    break;
                default:
                    break;
            }
        }
    };

    private FingerprintAuthCallback authCallback = new FingerprintAuthCallback() {

        @Override
        public void onAuthError() {
            WalletLogger.debug(LOG_TAG, "finger auth fail");
            Utils.showToast(context, getResources().getString(R.string.finger_verify_fail_retry_des));
        }

        @Override
        public void onAuthFail() {
            WalletLogger.debug(LOG_TAG, "finger auth fail");
            Utils.showToast(context, getResources().getString(R.string.finger_verify_fail_retry_des));
        }

        @Override
        public void onAuthSuccess() {
            WalletLogger.debug(LOG_TAG, "finger auth success");
            // The dialog closes before the success message is queued, so result "2" is sent from
            // the handler on a later pass of the message loop.
            dialog.cancel();
            handler.sendEmptyMessage(MSG_AUTH_SUCCESS);
        }
    };

    /**
     * Each button posts its own action code to the given handler and then closes the dialog;
     * Gravity.BOTTOM and false go to EidDialog unchanged.
     */
    private void showAuthDialog(Map params, final Handler handler, final int okAction, final int cancelAction) {
        dialog.setParams(params, Gravity.BOTTOM, false, new DialogCallback() {
            @Override
            public void onConfirm() {
                handler.sendEmptyMessage(okAction);
                dialog.cancel();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(cancelAction);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void sendAuthResult(String keyType) {
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent(EidBroadcast.ACTION_FUNGER_AUTH);
        intent.setPackage(getPackageName());
        intent.putExtra("keyType", keyType);
        sendBroadcast(intent);
       
        // Every result path ends here, so the activity closes right after its result is broadcast.
        finish();
    }

}
