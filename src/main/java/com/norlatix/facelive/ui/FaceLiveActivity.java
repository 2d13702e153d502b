/*
 * Runs a face-verification screen: after screen-tip checks it overlays a loading label, reads the
 * launch extras and branches on the face flag. The eid flow goes straight to a license check on a
 * worker thread, while native and js flows first ask the presenter for a process id and a route,
 * and its callbacks post messages to the main-thread handler. A valid license leads to the camera
 * permission request and then face authorisation, whose success swaps the label for one of two
 * fragments. Many failures end the activity with RESULT_OK and a numeric errCode extra.
 */
package com.norlatix.facelive.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.megvii.livenessdetection.LivenessLicenseManager;
import com.miui.supportlite.guide.InnerScreenTipHandler;
import com.miui.supportlite.guide.ScreenTipHandler;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresenterFactory;
import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.facelive.R;
import com.norlatix.facelive.config.FaceSession;
import com.norlatix.facelive.task.FaceLiveNavigator;
import com.norlatix.facelive.ui2.FaceAuthPresenter;
import com.norlatix.facelive.ui2.FaceContract;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.common.utils.DeviceInfoUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;

public class FaceLiveActivity extends BaseActivity
        implements FaceContract.View, PresenterFactory {
    private final String tag = FaceLiveActivity.class.getSimpleName();
    /**
     * Message codes for the handler; the license check runs off the main thread and posts these so
     * that UI work and finishing happen on the thread that created the handler.
     */
    private static final int MSG_LICENSE_OK = 0;
    private static final int MSG_LICENSE_FAIL = 1;
    private static final int MSG_CHECK_LICENSE = 4;
    private static final int MSG_REQUEST_ROUTE = 5;
    private static final int MSG_REQUEST_PERMISSION = 6;
    private static final int MSG_PERMISSION_DENIED = 7;
    private Fragment fragment = null;
    private String partnerId = "";
    private String faceAuthorType = "";
    /**
     * Expected values are "face_eid", "face_native" and "face_js"; any other non-empty value
     * matches no branch in handleCreate.
     */
    private String faceFlag;  // get from launcher intent
    private Bundle arguments = null;  // get from launcher intent
    /**
     * Codes set here: 205 back pressed, 207 missing parameters, 208 license failure, 209 camera
     * denied, 210 no network.
     */
    private int errorCode = 0;
    private TextView loadingView;  //loading
    private ViewGroup rootView;
    private NorlatixDialog dialog;
    private Presenter presenter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LICENSE_OK:
                    requestCameraPermission();
                    break;
                case MSG_LICENSE_FAIL:
                    // faceFlag is non-empty here, because a license check is only queued after
                    // handleCreate has passed the empty check.
                    if (faceFlag.equals("face_eid")) {
                        AppUtils.showToast(FaceLiveActivity.this,
                                getResources().getString(R.string.net_auth_fail), Toast.LENGTH_SHORT);
                        FaceLiveActivity.this.finish();
                    } else {
                        errorCode = 208;
                        finishWithErrorCode(errorCode);
                    }
                    break;
                case MSG_CHECK_LICENSE:
                    // The device id is passed to the license check as its agreement id.
                    String agreementID = DeviceInfoUtils.getDeviceId(FaceLiveActivity.this);
                    checkLicense(FaceLiveActivity.this, agreementID);
                    break;
                case MSG_REQUEST_ROUTE:
                    FaceContract.Presenter presenter = (FaceContract.Presenter) getPresenter();
                    presenter.requestRoute(partnerId);
                    break;
                case MSG_REQUEST_PERMISSION:
                    requestCameraPermission();
                    break;
                case MSG_PERMISSION_DENIED:
                    errorCode = 209;
                    finishWithErrorCode(errorCode);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Kept in the field so doDestroy can dismiss it; its only button closes the activity.
     */
    private void showMessageDialog(String text) {
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(this)
                .setTitle(getResources().getString(R.string.face_verify))
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.norlatix_i_know), (dialog, which) -> {
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The loading label is taken off the decor view first so it no longer covers the fragment; eid
     * gets its own fragment and every other flag the V2 one, both receiving the launch extras.
     */
    private void showFaceLiveFragment() {
        loadingView.setVisibility(View.GONE);
        rootView.removeView(loadingView);
        if (faceFlag.equals("face_eid")) {
            fragment = new FaceLiveFragment_Eid();
        } else {
            fragment = new FaceLiveFragment_FaceV2();
        }
        fragment.setArguments(arguments);
        FaceLiveNavigator.navigateToFragment(this, fragment);
    }

    /**
     * faceAuthorType must be set before this call, because onAuthResult branches on it: "1" comes
     * from the permission path and "2" from accepting the agreement.
     */
    private void startFaceAuth() {
        FaceContract.Presenter mFaceAuthPresenter = (FaceContract.Presenter) getPresenter();
        mFaceAuthPresenter.startFaceAuth(faceAuthorType);
    }

    @Override
    protected void doBackPressed() {
        FaceLiveNavigator.navigateBack(this);
        if ("face_eid".equals(faceFlag)) {
            Intent intent = new Intent();
            intent.putExtra("status", "cleanId");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            errorCode = 205;
            finishWithErrorCode(errorCode);
        }
    }

    /**
     * Partner id, real name and card number are written to FaceSession before validation, so they
     * are stored even when the check fails. All six extras must be non-empty to request a process
     * id; otherwise the activity ends with 207.
     */
    private void parseParamsAndAuth() {
        partnerId = arguments.getString("partnerId");
        String sign = arguments.getString("sign");
        FaceSession.getInstance().setPartnerId(partnerId);

        String name = arguments.getString("realName");
        FaceSession.getInstance().setRealName(name);
        String idCardNumber = arguments.getString("cardNo");
        FaceSession.getInstance().setCardNo(idCardNumber);

        String logId = arguments.getString("logId");
        String timestamp = arguments.getString("timeStamp");
        if (!TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(sign)
                && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCardNumber)
                && !TextUtils.isEmpty(logId) && !TextUtils.isEmpty(timestamp)) {
            FaceContract.Presenter mFaceAuthPresenter = (FaceContract.Presenter) getPresenter();
            mFaceAuthPresenter.requestProcessId(partnerId, sign, logId, timestamp);
        } else {
            errorCode = 207;
            finishWithErrorCode(errorCode);
            Log.d(tag, "param null");
        }

    }

    private void showAgreementDialog() {
        String agreementName = getString(R.string.norlatix_face_auth_agreement);
        String message =  getString(R.string.face_Author_message, agreementName);
        SpannableString spannableString = new SpannableString(message);

        // The clickable span covers the first occurrence of the agreement name inside the
        // formatted message, from its start index to start plus its length.
        int start = message.indexOf(agreementName);
        int end = start + agreementName.length();
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(@NonNull View widget) {
                                        // Tapping the agreement name opens the agreement page
                                        // through the entry manager, with no extra arguments and
                                        // -1 as the last argument.
                                        Bundle args = null;
                                        EntryManager.getInstance().enterEntry(
                                                "norlatix.faceAgreement",
                                                FaceLiveActivity.this,
                                                "https://cdn.example/agreement/face-info-pro-declare.html",
                                                args, -1);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        // Only the colour is set and super is not called, so the
                                        // link is drawn in blue without the default underline.
                                        ds.setColor(getResources().getColor(R.color.airstar_color_blue));
                                    }

                                }, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);



        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(this)
                .setTitle(getResources().getString(R.string.face_Author))
                .setMessage(spannableString)
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.dialog_sure_txt), (dialog, which) -> {
                    // Switching to "2" records consent, so a retried authorisation is judged by
                    // the second branch of onAuthResult and cannot reopen this dialog.
                    faceAuthorType = "2";
                    startFaceAuth();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel_txt), (dialog, which) -> {
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        NorlatixDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public Presenter onCreatePresenter() {
        return new FaceAuthPresenter();
    }

    /** Made by onCreatePresenter on first use, with the launch extras, and attached to this screen. */
    private Presenter getPresenter() {
        if (presenter == null) {
            presenter = onCreatePresenter();
            // The presenter is initialised with the extras present on first use, and attach
            // registers this screen for its result callbacks.
            presenter.init(this, getSession(), getIntent().getExtras(), null);
            presenter.attach(this);
        }
        return presenter;
    }

    @Override
    protected void doDestroy() {
        // Queued handler messages are dropped so no queued license or permission result acts on a
        // destroyed screen; the presenter is released and a stored dialog dismissed.
        super.doDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (presenter != null) {
            presenter.release();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void doNewIntent(Intent intent) {
        super.doNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including a first getPresenter, see
        // the newest extras.
        setIntent(intent);
    }

    @SuppressWarnings("SourceLockedOrientationActivity")
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
    }

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        if (InnerScreenTipHandler.shouldShowTip(this)) {
            showMessageDialog(getString(R.string.user_guide_inner_tip));
            return;
        }
        if (ScreenTipHandler.shouldShowTip(this)) {
            showMessageDialog(getString(R.string.user_guide_normal_tip));
            return;
        }
        Window window = getWindow();
        // The loading label is added straight onto the decor view as a full-window overlay with a
        // translucent status bar; no layout is inflated.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        rootView = (ViewGroup) window.getDecorView();
        loadingView = new TextView(window.getContext());
        loadingView.setText(getResources().getString(R.string.net_auth_load));
        loadingView.setTextColor(getResources().getColor(R.color.airstar_color_white));
        loadingView.setGravity(Gravity.CENTER);
        rootView.addView(loadingView);

        arguments = getIntent().getExtras();
        faceFlag = arguments.getString("face_flag");

        if (TextUtils.isEmpty(faceFlag)) {
            errorCode = 207;
            finishWithErrorCode(errorCode);
        } else {
            // eid checks the license at once; native and js need a network connection, else 210,
            // and valid parameters before the license is checked later.
            switch (faceFlag) {
                case "face_eid":
                    handler.sendEmptyMessage(MSG_CHECK_LICENSE);
                    break;

                case "face_native":
                case "face_js":
                    if (!AppUtils.isNetworkConnected(this)) {
                        errorCode = 210;
                        finishWithErrorCode(errorCode);
                        return;
                    }
                    parseParamsAndAuth();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDataSourceResult(int code, String message) {
        if (code == 200) {
            if ("1".equals(message)) {
                handler.sendEmptyMessage(MSG_CHECK_LICENSE);
            } else {
                finishWithErrorCode(206);
            }
        } else {
            finishWithErrorCode(code);
        }
    }

    @Override
    public void onStepResult(int code, String message) {
        if (code == 200) {
            FaceSession.getInstance().setProcessId(message);
            handler.sendEmptyMessage(MSG_REQUEST_ROUTE);
        } else {

            finishWithErrorCode(code);
        }
    }

    @Override
    public void onAuthResult(int authResultCode, String authResultMsg, String certifyId, String code, String message) {
        WalletLogger.debug(tag, "face author result code==" + authResultCode + "mFaceAuthorType==" + faceAuthorType);
        if (TextUtils.equals("1", faceAuthorType)) {
            if (authResultCode == 200009) {
                showAgreementDialog();
            } else if (authResultCode == 200) {
                showFaceLiveFragment();
            } else {
                AppUtils.showShortToast(FaceLiveActivity.this, authResultMsg);
                finish();
            }
        } else if (TextUtils.equals("2", faceAuthorType)){
            if (authResultCode == 200) {
                showFaceLiveFragment();
            } else {
                AppUtils.showShortToast(FaceLiveActivity.this, authResultMsg);
                finish();
            }
        }
    }

    @Override
    public void onVerifyResult(int result, String message, String bizCode) {

    }


    // start  licence check
    private void checkLicense(Context context, final String agreementID) {
        ThreadUtils.execute(() -> {
            d.c.d.b_2 livenessLicenseInstance = new d.c.d.b_2(context);
            LivenessLicenseManager licenseManager = new LivenessLicenseManager(context);
            livenessLicenseInstance.a(licenseManager);
            livenessLicenseInstance.c(agreementID);
            long expirationTime = licenseManager.a();
            if (expirationTime <= 0) {
                handler.sendEmptyMessage(MSG_LICENSE_FAIL);
            } else {
                handler.sendEmptyMessage(MSG_LICENSE_OK);
            }
        });
    }
    // end  licence check

    @NeedPermission(Manifest.permission.CAMERA)
    private void requestCameraPermission(GrantState... state) {
        if (GrantState.isDenied(state)) {
            WalletLogger.debug(tag, "permission denied");
            handler.sendEmptyMessage(MSG_PERMISSION_DENIED);
            return;
        }

        // The carrier serial number always comes from the extras. For eid the process id also
        // comes from the extras, while native and js flows already stored it in onStepResult.
        FaceSession.getInstance().setCarrierSn(arguments.getString("carrierSn"));
        if ("face_eid".equals(faceFlag)) {
            FaceSession.getInstance().setProcessId(arguments.getString("processId"));
        }
        // Type "1" marks a first authorisation attempt, so a 200009 result in onAuthResult leads
        // to the agreement dialog.
        faceAuthorType = "1";
        startFaceAuth();
    }

    private void finishWithErrorCode(int code) {
        // The result code is always RESULT_OK, so callers must read the errCode extra to tell a
        // failure from success.
        Intent intent = new Intent();
        intent.putExtra("errCode", code);
        setResult(RESULT_OK, intent);
        finish();
    }
}
