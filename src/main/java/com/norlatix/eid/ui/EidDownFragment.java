/*
 * Runs the eID download screen as a chain of presenter calls and handler messages. It first asks
 * the presenter for a token. A model type "1" result stores the token and calls doApplet, which
 * issues the card through ThreadUtils.execute unless the state is 4, then posts MESSAGE_GET_PH1.
 * That step gets a certificate request and passes it to openStep1. A model type "3" result brings
 * a command that MESSAGE_GET_PH2 installs before openStep2, and a model type "4" result ends the
 * flow. A timed fake progress bar runs alongside, and each failure shows mEidDialog, whose buttons
 * post the next message.
 */
package com.norlatix.eid.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.telvotec.service.EidBroadcast;

import com.norlatix.common.base.Presenter;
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
import com.xiaomi.jr.common.utils.ThreadUtils;

import java.util.Map;

import org.json.JSONObject;

public class EidDownFragment extends BasePaymentFragment implements EidContract.EidView {
    private final String TAG = EidDownFragment.class.getSimpleName();
    /**
     * Message codes read by handler. MESSAGE_DOWN_STOP is 0, which is also the cancelWhat that
     * every showDialog call here passes, so each dialog's cancel button stops the flow.
     */
    private static final int MESSAGE_DOWN_STOP = 0x00;
    private static final int MESSAGE_GET_PH1 = 0x01;
    private static final int MESSAGE_GET_PH2 = 0x02;
    private static final int MESSAGE_OPEN_STEP_1 = 0x03;
    private static final int MESSAGE_OPEN_STEP_2 = 0x04;
    private static final int MESSAGE_DOWN_FAILURE = 0x05;
    private static final int MESSAGE_VIRTUAL_DOWN_PROCESS = 0x06;


    private ProgressBar mPro;


    /**
     * Fake progress counter, advanced once per MESSAGE_VIRTUAL_DOWN_PROCESS tick. Setting it to
     * 100 makes the next tick the last one.
     */
    private int mIndex = 0;

    /**
     * Certificate payloads from the applet, kept so that MESSAGE_OPEN_STEP_1 and
     * MESSAGE_OPEN_STEP_2 can resend them on retry without asking the applet again.
     */
    private String mPh1 = "";
    private String mPh2 = "";
    private Map mMap = null;
    /**
     * Token from the model type "1" result, passed to issueCard in doApplet.
     */
    private String mAccessToken;
    /**
     * Command from the model type "3" result, passed to installeIDCertificate.
     */
    private String mCertCmd;
    /**
     * One dialog reused for every error prompt. It is built in doActivityCreated, so showDialog
     * must not run before that.
     */
    private EidDialog mEidDialog;

    @Override
    public View doInflateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_eid_down, container, false);
        mPro = view.findViewById(R.id.eid_down_pro_ID);
        return view;
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment. The
     * background issuance task posts here, so its results reach the UI on that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Delayed or background messages can arrive after the fragment is detached, when
            // getActivity and getResources no longer work, so such messages are dropped.
            if (!isAdded()) {
                WalletLogger.debug(TAG, "handleMessage not attached to a context.");
                return;
            }
            switch (msg.what) {
                case MESSAGE_DOWN_STOP:
                    // Sends the cancel broadcast before closing the activity. This is reached from
                    // each dialog's cancel button and from the confirm button of the
                    // MESSAGE_DOWN_FAILURE dialog.
                    EidBroadcast.sendCancelBroadcast(getActivity());
                    getActivity().finish();
                    break;
                case MESSAGE_GET_PH1:
                    if ((getActivity() == null) || (getActivity().isFinishing())) {
                        WalletLogger.debug(TAG, "activity is finish");
                        return;
                    }
                    // Asks the applet for the certificate request. An empty result shows a retry
                    // dialog whose confirm button posts MESSAGE_GET_PH1 again.
                    mPh1 = EidInstance.getInstance(getActivity()).applyeIDCertificate();
                    if (!TextUtils.isEmpty(mPh1)) {
                        ((EidContract.Presenter) getPresenter()).openStep1(mPh1);
                    } else {
                        WalletLogger.debug(TAG, "mPh1 response null");
                        mMap = EidUtils.getMapParam("1"
                                , getResources().getString(R.string.eid_down_fail)
                                , getResources().getString(R.string.eid_down_fail_repeat)
                                , getResources().getString(R.string.eid_open_cancel)
                                , getResources().getString(R.string.eid_open_fail_retry));
                        showDialog(mMap, handler, MESSAGE_GET_PH1, 0);

                    }

                    break;
                case MESSAGE_GET_PH2:
                    // Installs the command from the model type "3" result. On an empty result, the
                    // dialog's confirm button posts MESSAGE_GET_PH1, which restarts from the
                    // certificate request.
                    mPh2 = EidInstance.getInstance(getActivity()).installeIDCertificate(mCertCmd);
                    if (!TextUtils.isEmpty(mPh2)) {
                        ((EidContract.Presenter) getPresenter()).openStep2(mPh2);
                    } else {
                        WalletLogger.debug(TAG, "mPh2 response null");
                        mMap = EidUtils.getMapParam("1"
                                , getResources().getString(R.string.eid_down_fail)
                                , getResources().getString(R.string.eid_down_fail_repeat)
                                , getResources().getString(R.string.eid_open_cancel)
                                , getResources().getString(R.string.eid_open_fail_retry));
                        showDialog(mMap, handler, MESSAGE_GET_PH1, 0);
                    }

                    break;
                // Resends the saved payload without calling the applet. The retry dialogs in
                // gotoResult post these two codes.
                case MESSAGE_OPEN_STEP_1:
                    ((EidContract.Presenter) getPresenter()).openStep1(mPh1);
                    break;
                case MESSAGE_OPEN_STEP_2:
                    ((EidContract.Presenter) getPresenter()).openStep2(mPh2);
                    break;
                // Shown for a failed token query or a failed card issuance. Both buttons end in
                // MESSAGE_DOWN_STOP, since confirm posts it and cancel posts 0.
                case MESSAGE_DOWN_FAILURE:
                    mMap = EidUtils.getMapParam("1"
                            , getResources().getString(R.string.eid_down_fail)
                            , getResources().getString(R.string.eid_personal_fail)
                            , getResources().getString(R.string.dialog_cancel_txt)
                            , getResources().getString(R.string.dialog_sure_txt));
                    showDialog(mMap, handler, MESSAGE_DOWN_STOP, 0);
                    break;
                case MESSAGE_VIRTUAL_DOWN_PROCESS:
                    // Ticks every 400 ms until mIndex passes 100, then re-enables the back
                    // navigation that doApplet turned off. Starting from 0, that is 101 ticks,
                    // about 40 seconds. Setting mIndex to 100 elsewhere cuts this short: the next
                    // tick makes it 101 and the loop stops.
                    mIndex++;
                    mPro.setProgress(mIndex);
                    if (mIndex <= 100) {
                        handler.sendEmptyMessageDelayed(MESSAGE_VIRTUAL_DOWN_PROCESS, 400);
                    } else {
                        setCanBack(true);
                    }
                    break;
            }
        }

    };

    /**
     * Rebinds the shared dialog's texts and callbacks, then shows it. Each button posts its
     * message code to handler and closes the dialog. The handler parameter shadows the field, but
     * every call here passes the field.
     */
    private void showDialog(final Map map, Handler handler, int okWhat, int cancelWhat) {
        mEidDialog.setParams(map, Gravity.BOTTOM, false, new DialogCallback() {
            @Override
            public void onConfirm() {
                handler.sendEmptyMessage(okWhat);
                mEidDialog.cancel();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(cancelWhat);
                mEidDialog.cancel();
            }
        });
        mEidDialog.show();
    }


    /**
     * Records the DOT_12 event, then reads the eID state. State 4 goes straight to
     * MESSAGE_GET_PH1; any other state runs issueCard in the background, deleting the card first
     * when the state is 3. Only a JSON result whose resultCode is "0" continues. An empty result,
     * any other code or any exception posts MESSAGE_DOWN_FAILURE.
     */
    private void doApplet() {
        WalletLogger.debug(TAG, "doApplet called");
        String typeParams = EidDotUtil.getTypeParams(EidDotUtil.DOT_12);
        ((EidContract.Presenter) getPresenter()).sendAnalytics(typeParams);
        int eidStatus = EidInstance.getInstance(getActivity()).geteIDState();
        if (eidStatus == 4) {
            handler.sendEmptyMessage(MESSAGE_GET_PH1);
        } else {
            ThreadUtils.execute(() -> {
                try {
                    if (eidStatus == 3) {
                        EidInstance.getInstance(getActivity()).deleteCard();
                    }
                    String resultStr = EidInstance.getInstance(getActivity()).issueCard(mAccessToken);
                    if (!TextUtils.isEmpty(resultStr)) {
                        JSONObject jsonObject = new JSONObject(resultStr);

                        String resultCode = jsonObject.optString("resultCode");

                        if (!TextUtils.isEmpty(resultCode) && "0".equals(resultCode)) {
                            handler.sendEmptyMessage(MESSAGE_GET_PH1);
                        } else {
                            WalletLogger.debug(TAG, "resultStr==" + resultStr);
                            handler.sendEmptyMessage(MESSAGE_DOWN_FAILURE);
                        }
                    } else {
                        WalletLogger.debug(TAG, "tsm--issueCard response is null");
                        handler.sendEmptyMessage(MESSAGE_DOWN_FAILURE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MESSAGE_DOWN_FAILURE);
                }
            });
        }
        // Runs in both branches right after the work is posted: back navigation is disabled and
        // the fake progress starts.
        setCanBack(false);
        handler.sendEmptyMessageDelayed(MESSAGE_VIRTUAL_DOWN_PROCESS, 400);
    }


    @Override
    public void doPause() {
        super.doPause();
        // Page timing for "eidDown" is paired, starting on resume and ending on pause.
        TrackingUtils.recordPageEnd(getActivity(), "eidDown");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "eidDown");

    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.open_eID);
        // The dialog is built before queryToken so that any failure result can show it.
        mEidDialog = new EidDialog(getActivity());
        mEidDialog.createDialog();
        // When the screen is restored and the state is 3, the flow jumps to the details screen
        // instead of querying the token again.
        if (savedInstanceState != null) {
            // 这个界面 重新创建了
            int eidStatus = EidInstance.getInstance(getActivity()).geteIDState();
            WalletLogger.debug(TAG, "layout repeat create.eidStatus=" + eidStatus);
            if (eidStatus == 3) {
                startFragment(EidDetailsFragment.class, null, null, EidDetailsActivity.class);
                getActivity().finish();
            } else {
                ((EidContract.Presenter) getPresenter()).queryToken();
            }

        } else {
            ((EidContract.Presenter) getPresenter()).queryToken();
        }

    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // Pushes the progress counter to its end value. Clearing the handler drops pending ticks
        // and queued steps, so none of them run after destruction.
        mIndex = 100;
        mEidDialog.destory();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public Presenter onCreatePresenter() {
        return new EidPresenter();
    }

    @Override
    public void gotoResult(String modelType, int errorCode, EidData eidData) {
        WalletLogger.debug(TAG, "gotoResult");
        if (!isAdded()) {
            WalletLogger.debug(TAG, "gotoResult not attached to a context.");
            return;
        }
        if (TextUtils.equals("1", modelType)) {
            if (errorCode == 200 && eidData != null && eidData.mAccessToken != null) {
                mAccessToken = eidData.mAccessToken;
                doApplet();
            } else {
                WalletLogger.debug(TAG, "queryToken response is fail");
                handler.sendEmptyMessage(MESSAGE_DOWN_FAILURE);
            }
        } else if (TextUtils.equals("3", modelType)) {
            if (errorCode == 200 && eidData != null && eidData.mCertCmd != null) {
                mCertCmd = eidData.mCertCmd;
                handler.sendEmptyMessage(MESSAGE_GET_PH2);
            } else {
                mMap = EidUtils.getMapParam("1"
                        , getResources().getString(R.string.eid_down_fail)
                        , getResources().getString(R.string.eid_down_fail_repeat)
                        , getResources().getString(R.string.eid_open_cancel)
                        , getResources().getString(R.string.eid_open_fail_retry));
                // Confirming resends the stored mPh1 through MESSAGE_OPEN_STEP_1.
                showDialog(mMap, handler, MESSAGE_OPEN_STEP_1, 0);
            }
        } else if (TextUtils.equals("4", modelType)) {
            if (errorCode == 200) {
                //开通完成
                mIndex = 100;
                // Flag set elsewhere chooses between EidBroadcast.sendCancelBroadcast and the details screen once issuance
                // completes.
                if (EidBroadcast.isReady) {
                    EidBroadcast.sendCancelBroadcast(getActivity());
                } else {
                    startFragment(EidDetailsFragment.class, null, null, EidDetailsActivity.class);
                }
                // Finishes in both branches, after the broadcast is sent or the details screen is
                // started.
                getActivity().finish();
            } else {
                mMap = EidUtils.getMapParam("1"
                        , getResources().getString(R.string.eid_down_fail)
                        , getResources().getString(R.string.eid_down_fail_repeat)
                        , getResources().getString(R.string.eid_open_cancel)
                        , getResources().getString(R.string.eid_open_fail_retry));
                // Confirming resends the stored mPh2 through MESSAGE_OPEN_STEP_2.
                showDialog(mMap, handler, MESSAGE_OPEN_STEP_2, 0);
            }
        }

    }


}
