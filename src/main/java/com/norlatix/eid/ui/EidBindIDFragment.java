/*
 * Drives the screen where a user opens an eID: a tap on the bind button checks a stored phone-type
 * flag and two stored carrier serial numbers, then either runs device checks or shows a dialog
 * about an eID already opened elsewhere. Every dialog button, fingerprint result and presenter
 * callback becomes a message on one Handler, whose switch performs the next step, so steps run one
 * at a time in posting order. One reused EidDialog and the mMap field carry the current dialog's
 * parameters. The flow ends by finishing the activity: with RESULT_OK after binding, with
 * RESULT_CANCELED on back, or with a cancel broadcast when the user abandons it.
 */
package com.norlatix.eid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.telvotec.service.EidBroadcast;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.eid.R;
import com.norlatix.eid.common.EidInstance;
import com.norlatix.eid.data.EidData;
import com.norlatix.eid.presenter.DialogCallback;
import com.norlatix.eid.presenter.EidContract;
import com.norlatix.eid.presenter.EidPresenter;
import com.norlatix.eid.util.EidDotUtil;
import com.norlatix.eid.util.EidUtils;
import com.norlatix.eid.util.ToolsUtil;
import com.norlatix.fingerprint.callback.FingerprintAuthCallback;
import com.norlatix.fingerprint.util.FingerprintUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.Map;

import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

public class EidBindIDFragment extends BasePaymentFragment
        implements EidContract.EidView {
    private final String TAG = EidBindIDFragment.class.getSimpleName();
    private EidDialog mEidDialog;
    private Button mOpenEid;
    /**
     * Parameter map of the most recently built dialog; each dialog path overwrites it just before
     * calling showDialog.
     */
    private Map mMap = null;
    /**
     * Set true when the user cancels fingerprint verification and reset to false before each new
     * attempt, so error or failure callbacks that follow a cancel show no toast.
     */
    private boolean mFingerCancel = false;
    /**
     * Values of the stored phone-type flag: MI_PHONE selects the carrier-number comparison and
     * OTHER_PHONE the help-guide dialog; MI_PHONE is also the first argument of several
     * getMapParam calls.
     */
    private static final String OTHER_PHONE = "2";
    private static final String MI_PHONE = "1";
    private static final int MESSAGE_BIND_FINISH = 0;
    private static final int MESSAGE_CONFIRM_REVOKE_ORIGINAL_EID = 1;
    private static final int MESSAGE_HELP_GUIDE = 2;
    private static final int MESSAGE_REVOKE_ORIGINAL_EID = 3;
    private static final int MESSAGE_BIND_FAIL_RETRY = 4;
    private static final int MESSAGE_PRINT_FINGER = 5;
    private static final int MESSAGE_VERIFY_FINGER = 6;
    private static final int MESSAGE_CANCEL_FINGER_ONCLICK = 7;
    private static final int MESSAGE_BIND_SUCCESS = 8;
    private static final int MESSAGE_AGREE_PROTOCOL = 9;
    /**
     * Has no case in the switch, so posting it falls to default and does nothing; a dialog button
     * mapped to it only closes the dialog.
     */
    private static final int MESSAGE_RESERVE_CODE = 100;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WalletLogger.debug(TAG, "msg.what==" + msg.what);
            // A message can arrive after the fragment is detached, for example a dialog tap queued
            // just before teardown; without this check getActivity() and getResources() below
            // could fail.
            if (!isAdded()) {
                WalletLogger.debug(TAG, "handler not attached to a context.");
                return;
            }
            switch (msg.what) {
                case MESSAGE_BIND_FINISH: {
                    String params = EidDotUtil.getTypeParams("DOT_14");
                    sendDot(params);
                    // Finishes without setting a result, unlike the success and back paths.
                    EidBroadcast.sendCancelBroadcast(getActivity());
                    getActivity().finish();
                }
                break;

                case MESSAGE_CONFIRM_REVOKE_ORIGINAL_EID: {
                    String params = EidDotUtil.getTypeParams("DOT_15");
                    sendDot(params);
                    // Second confirmation before revoking; its cancel goes through
                    // MESSAGE_AGREE_PROTOCOL, which either opens the protocol page once or ends
                    // the flow.
                    mMap = EidUtils.getMapParam("3", getResources()
                                    .getString(R.string.revoke_confirm),
                            getResources().getString(R.string
                                    .are_you_sure_revoke_eid_at_other_mi_device),
                            getResources().getString(R.string.dialog_cancel_txt),
                            getResources().getString(R.string.dialog_sure1_txt));
                    showDialog(mMap, handler, MESSAGE_REVOKE_ORIGINAL_EID,
                            MESSAGE_AGREE_PROTOCOL);
                }
                break;

                case MESSAGE_HELP_GUIDE:
                    // Nothing happens when no help URL is stored.
                    String url = EidInstance.getInstance(getActivity()).getEidHelpUrl();
                    if (!TextUtils.isEmpty(url)) {
                        DeeplinkUtils.openDeeplink(getActivity(), null, url, null, null);
                    }
                    break;

                case MESSAGE_REVOKE_ORIGINAL_EID: {
                    String params = EidDotUtil.getTypeParams("DOT_16");
                    sendDot(params);
                    ((EidContract.Presenter) getPresenter()).revokeEID();
                }
                break;

                case MESSAGE_BIND_FAIL_RETRY:
                    // Retry dialog after a failed revoke: confirm runs the revoke again and cancel
                    // ends the flow.
                    mMap = EidUtils.getMapParam(MI_PHONE, getResources().getString(R.string
                            .eid_revoke_fail), getResources().getString(R.string
                            .revoke_original_eid_fail), getResources().getString(R.string
                            .eid_open_cancel), getResources().getString(R.string.eid_open_fail_retry));
                    showDialog(mMap, handler, MESSAGE_REVOKE_ORIGINAL_EID, MESSAGE_BIND_FINISH);
                    break;

                case MESSAGE_PRINT_FINGER:
                    FingerprintUtils.startEnrollment(getActivity(), -1);
                    break;

                case MESSAGE_VERIFY_FINGER:
                    // Cleared before each attempt so an earlier cancel does not silence this
                    // attempt's error toasts.
                    mFingerCancel = false;
                    FingerprintUtils.authenticate(mFingerListener, 1);
                    break;

                case MESSAGE_CANCEL_FINGER_ONCLICK:
                    // Marked before cancelling so any error or failure callback arriving after the
                    // cancel shows no toast.
                    mFingerCancel = true;
                    FingerprintUtils.cancelAuthentication();
                    break;

                case MESSAGE_BIND_SUCCESS:
                    // Opens the next eID screen, then reports RESULT_OK to the caller and closes
                    // this one.
                    startFragment(EidDownFragment.class, null, null, EidDownActivity.class);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;

                case MESSAGE_AGREE_PROTOCOL:
                    // The protocol flag is consumed on first use: the page opens once and the flag
                    // is cleared, so a later cancel of the same dialog sends the analytics event
                    // and ends the flow instead.
                    if (EidInstance.getInstance(getActivity()).isProtocol()) {
                        EidInstance.getInstance(getActivity()).setProtocol(false);
                        DeeplinkUtils.openDeeplink(getActivity(), null,
                                "https://static.pay.example/doc/eid.html?appendTimestamp=true",
                                null, null);
                    } else {
                        String params = EidDotUtil.getTypeParams("DOT_9");
                        sendDot(params);
                        handler.sendEmptyMessage(MESSAGE_BIND_FINISH);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnClickListener mBindClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Fast repeated taps are dropped; every return path still calls trackViewOnClick so
            // the instrumentation sees each click.
            if (ToolsUtil.isFastClick()) {
                WalletLogger.debug(TAG, "Click too fast");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (!isAdded()) {
                WalletLogger.debug(TAG, "mBindClickListener not attached to a context.");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (view.getId() == R.id.open_eid_bt_id) {
                String params = EidDotUtil.getTypeParams("DOT_7");
                sendDot(params);
                // An empty flag runs the device checks at once, MI_PHONE compares carrier serial
                // numbers, OTHER_PHONE shows the help-guide dialog, and any other value does
                // nothing beyond the analytics event.
                String isXiaomiMobile = EidInstance.getInstance(getActivity())
                        .getIsXiaomiMobile();
                boolean isNullOther = TextUtils.isEmpty(isXiaomiMobile);
                if (isNullOther) {
                    checkMobile();
                } else {
                    WalletLogger.debug(TAG, "other phone open");
                    if (MI_PHONE.equals(isXiaomiMobile)) {
                        String carrierNumberXiaomi = EidInstance.getInstance(getActivity()).getXiaomiCarrierSn();
                        // Null becomes empty so equals cannot throw. Example: null and "" compare
                        // equal and run checkMobile; "A1" and "A1" also run it; "A1" against "B2",
                        // or against a null from getCarrierSn, shows the repeat-open dialog whose
                        // confirm leads to the revoke confirmation.
                        if (carrierNumberXiaomi == null) {
                            carrierNumberXiaomi = "";
                        }
                        String carrierNumberUnionPay = EidInstance.getInstance(getActivity()).getCarrierSn();

                        boolean isSamePhone = carrierNumberXiaomi.equals(carrierNumberUnionPay);
                        // When both carrier numbers match, the device checks run as for a new
                        // binding.
                        if (isSamePhone) {
                            checkMobile();
                        } else {
                            mMap = EidUtils.getMapParam(MI_PHONE, getResources().getString(R.string
                                    .eid_repeat_open), getResources().getString(R.string
                                    .had_opened_eid_at_other_mi_device), getResources().getString(R.string
                                    .ok), getResources().getString(R.string.revoke_original_eid));
                            showDialog(mMap, handler, MESSAGE_CONFIRM_REVOKE_ORIGINAL_EID, MESSAGE_BIND_FINISH);
                        }
                    } else if (OTHER_PHONE.equals(isXiaomiMobile)) {
                        mMap = EidUtils.getMapParam(MI_PHONE, getResources().
                                getString(R.string.eid_repeat_open), getResources().getString(R
                                .string.had_opened_eid_at_other_device), getResources().getString(R
                                .string.ok), getResources().getString(R.string.how_revoke));
                        showDialog(mMap, handler, MESSAGE_HELP_GUIDE, MESSAGE_BIND_FINISH);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Requires Find Device to be enabled (outside test builds), then asks for
     * fingerprint verification on Android M and above before binding.
     */
    private void checkMobile() {
        // In test builds the Find Device requirement is skipped and only the fingerprint step
        // applies.
        boolean isTest = BaseConfig.isTestEnv;
        if (!isTest) {
            WalletLogger.debug(TAG, "find device");
            boolean isOpen = FindDeviceStatusManagerProvider.isLastStatusOpen(getActivity());
            if (!isOpen) {
                // The method returns after launching the enable screen, so it stops before the
                // fingerprint step; with a negative request code no result is delivered back to
                // this fragment.
                Intent lockIntent = FindDeviceStatusManager.OPEN_WITH_UI_INTENT;
                startActivityForResult(lockIntent, -1);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WalletLogger.debug(TAG, "check finger");
            boolean isAdd = FingerprintUtils.isFingerprintAvailable(getActivity());
            // When no fingerprint is available, confirm starts enrollment and cancel maps to the
            // no-op MESSAGE_RESERVE_CODE.
            if (!isAdd) {
                WalletLogger.debug(TAG, "add finger");
                mMap = EidUtils.getMapParam(MI_PHONE, getResources()
                                .getString(R.string.finger_add_des),
                        getResources().getString(R.string.finger_verify_des),
                        getResources().getString(R.string.dialog_cancel_txt),
                        getResources().getString(R.string.finger_setting_des));
                showDialog(mMap, handler, MESSAGE_PRINT_FINGER,
                        MESSAGE_RESERVE_CODE);
            } else {
                WalletLogger.debug(TAG, "verify finger");
                // This dialog only waits during verification: confirm is the no-op code and cancel
                // stops authentication. The verify message is posted after show, so authentication
                // starts with the dialog already visible.
                mMap = EidUtils.getMapParam("6", "",
                        getResources().getString(R.string.finger_verify_exist_des),
                        getResources().getString(R.string.dialog_cancel_txt), "");
                showDialog(mMap, handler, MESSAGE_RESERVE_CODE,
                        MESSAGE_CANCEL_FINGER_ONCLICK);
                handler.sendEmptyMessage(MESSAGE_VERIFY_FINGER);
            }
        } else {
            WalletLogger.debug(TAG, "check finger than low version");
            // Below Android M fingerprint verification is skipped and binding counts as successful
            // at once.
            handler.sendEmptyMessage(MESSAGE_BIND_SUCCESS);
        }
    }

    /**
     * Casts the presenter from onCreatePresenter, which is an EidPresenter, to reach the analytics
     * call.
     */
    private void sendDot(String params) {
        ((EidContract.Presenter) getPresenter()).sendAnalytics(params);
    }

    private FingerprintAuthCallback mFingerListener = new FingerprintAuthCallback() {

        @Override
        public void onAuthError() {
            // Error and failure show the same retry toast unless the user cancelled or the
            // fragment is detached; neither closes the waiting dialog.
            if (!mFingerCancel && isAdded()) {
                showToast(getResources().getString(R.string.finger_verify_fail_retry_des));
            }
        }

        @Override
        public void onAuthFail() {
            if (!mFingerCancel && isAdded()) {
                showToast(getResources().getString(R.string.finger_verify_fail_retry_des));
            }
        }

        @Override
        public void onAuthSuccess() {
            // Closes the waiting dialog before binding; the handler re-checks isAdded before
            // acting on the message.
            mEidDialog.cancel();
            handler.sendEmptyMessage(MESSAGE_BIND_SUCCESS);
        }
    };

    /**
     * Reconfigures the single shared dialog each time, replacing its previous params and callback.
     * Each button posts its message and then cancels the dialog, so the handler step runs only
     * after the dialog has closed.
     */
    private void showDialog(Map map, final Handler handler, final int messageconfirm, final int messagecancel) {
        mEidDialog.setParams(map, Gravity.BOTTOM, false, new DialogCallback() {
            @Override
            public void onConfirm() {
                handler.sendEmptyMessage(messageconfirm);
                mEidDialog.cancel();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(messagecancel);
                mEidDialog.cancel();
            }
        });
        mEidDialog.show();
    }

    @Override
    public Presenter onCreatePresenter() {
        return new EidPresenter();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        // The dialog is created and the listener attached in the same call, so a click cannot
        // reach showDialog before mEidDialog exists; mOpenEid must already be set by
        // doInflateView.
        super.doActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.open_eID);
        mEidDialog = new EidDialog(getActivity());
        mEidDialog.createDialog();
        mOpenEid.setOnClickListener(mBindClickListener);
    }

    @Override
    public void doBackPressed() {
        // Records the analytics event, sends the cancel broadcast and finishes with
        // RESULT_CANCELED.
        super.doBackPressed();
        String params = EidDotUtil.getTypeParams("DOT_8");
        sendDot(params);
        EidBroadcast.sendCancelBroadcast(getActivity());
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // Pending messages are removed so no queued dialog or fingerprint step runs after
        // destruction.
        mEidDialog.destory();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button reference is kept for doActivityCreated, which attaches the click listener.
        View view = inflater.inflate(R.layout.norlatix_eid_bindid, container, false);
        mOpenEid = view.findViewById(R.id.open_eid_bt_id);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        // Page timing for "bindId" starts in doResume and ends here, so each visible period counts
        // as one page visit.
        TrackingUtils.recordPageEnd(getActivity(), "bindId");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "bindId");
    }

    /**
     * Return请求回调.
     */
    @Override
    public void gotoResult(String flag, int code, EidData eidData) {
        // Acts only when the flag equals OTHER_PHONE and a carrier serial number is stored. Code
        // 200 clears both stored values, so a later tap takes the empty-flag path, and reruns the
        // device checks; any other code, such as 500, shows the retry dialog whose confirm revokes
        // again. Other flags or an empty serial number are ignored.
        String carrier_sn = EidInstance.getInstance(getActivity()).getXiaomiCarrierSn();
        if (TextUtils.equals(OTHER_PHONE, flag) && !TextUtils.isEmpty(carrier_sn)) {
            if (code == 200) {
                EidInstance.getInstance(getActivity()).setIsXiaomiMobile("");
                EidInstance.getInstance(getActivity()).setXiaomiCarrierSn("");
                checkMobile();
            } else {
                handler.sendEmptyMessage(MESSAGE_BIND_FAIL_RETRY);
            }
        }
    }
}
