/*
 * Drives an NFC identity-card read. On activity creation it chooses staging or production reader
 * settings, stores processId and carrierSn from the launch intent, builds the card-reader SDK
 * object and asks the presenter to start. Tags arriving in new intents go to the reader, which
 * reports through cardHandler. A success caches the card data and hands off to the presenter,
 * which leads to gotoResult or onError. Dialog buttons post MSG_* codes to handler, which finishes
 * with a result, retries, opens the NFC settings or follows a deeplink.
 */
package com.norlatix.idnfc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.VelteFenSEFactory;
import com.veltefen.idocr.sdk.VelteFenSESDK;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.data.GifImageLoader;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BaseNfcAdapterFragment;
import com.norlatix.idnfc.R;
import com.norlatix.idnfc.data.NfcSessionStore;
import com.norlatix.eid.presenter.DialogCallback;
import com.norlatix.idnfc.mvp.NfcIDContract;
import com.norlatix.idnfc.mvp.NfcIDPresenterImpl;
import com.norlatix.idnfc.util.NfcDotUtil;
import com.norlatix.idnfc.util.NfcUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.HashMap;
import java.util.Map;

public class NfcIDFragment_SDK extends BaseNfcAdapterFragment implements NfcIDContract.NfcIDView {
    private final String TAG = NfcIDFragment_SDK.class.getSimpleName();
    private final String loadingGif = "norlatix_gif_loading.gif";
    private NfcDialogHelper dialogHelper;
    /**
     * MSG_FINISH is 0, so a dialog shown with a flag of 0 finishes the screen when that button is
     * pressed.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_OPEN_NFC_SETTINGS = 1;
    private static final int MSG_RETRY = 2;
    private static final int MSG_RELOAD = 3;
    private static final int MSG_CLEAN_BIND = 4;
    /**
     * Stays null if the factory fails or throws; tags are then only logged.
     */
    private VelteFenSE velteFen = null;
    private ImageView loadingIcon;
    // 解绑提示确认后要打开的 deeplink
    private String pendingDeeplink = "";

    /**
     * These are the msg.what values that cardHandler handles; initVelteFen gives the reader object
     * cardHandler as its callback.
     */
    public static final int CARD_READ_START = 10000001;
    public static final int CARD_READ_SUCCESS = 30000003;
    public static final int CARD_READ_FAIL = 90000009;

    /**
     * Set on the first read success and cleared only in onError, so later success messages are
     * ignored until an error occurs.
     */
    private boolean cardRead = false;
    private String serverHost = "";
    private String appId = "";
    /**
     * Passed unchanged to the reader factory along with the host and port chosen in
     * doActivityCreated.
     */
    private int eidMode = 1;
    private int serverPort = 0;


    /**
     * Runs dialog button actions. It is bound to the looper of the thread that constructs the
     * fragment, so these actions run after the click handler returns.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH:
                    // Reports RESULT_OK with status "cleanBind", the same status that
                    // MSG_CLEAN_BIND sends.
                    NfcUtils.sendCancelBroadcast(getActivity());

                    Intent cancelIntent = new Intent();
                    cancelIntent.putExtra("status", "cleanBind");
                    getActivity().setResult(Activity.RESULT_OK, cancelIntent);
                    getActivity().finish();
                    break;
                case MSG_OPEN_NFC_SETTINGS:
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    break;
                case MSG_RETRY:
                    NfcIDContract.NfcIDPresenter presenter = (NfcIDContract.NfcIDPresenter) getPresenter();
                    // A retry restarts the presenter flow from the beginning rather than just
                    // re-arming the reader.
                    presenter.startProcess();
                    break;
                case MSG_RELOAD:
                    enableReload();
                    break;
                case MSG_CLEAN_BIND:
                    // pendingDeeplink is set only by onError for code 100009; otherwise the
                    // deeplink is skipped and only the result is sent.
                    if (!TextUtils.isEmpty(pendingDeeplink)) {
                        DeeplinkUtils.openDeeplink(getActivity(), null, pendingDeeplink, null, null);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("status", "cleanBind");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    NfcUtils.sendCancelBroadcast(getActivity());
                    getActivity().finish();
                    break;
            }
        }
    };

    // 读卡过程中的结果回调
    @SuppressLint("HandlerLeak")
    private final Handler cardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WalletLogger.debug(TAG, "msg.what==" + msg.what);
            switch (msg.what) {
                case CARD_READ_START:
                    WalletLogger.debug(TAG, "read card start");
                    showLoader();
                    break;
                case CARD_READ_SUCCESS:
                    // Drops duplicate success messages, so the card data is cached and handed to
                    // the presenter once per read.
                    if (cardRead) {
                        return;
                    }
                    cardRead = true;
                    WalletLogger.debug(TAG, "read card success");

                    showToast(getResources().getString(R.string.read_card_finish));
                    //发送打点
                    String dotInfo = NfcDotUtil.buildDotJson(NfcDotUtil.DOT_STEP_3);
                    sendDot(dotInfo);
                    //获取卡片数据
                    String cardInfo = (String) msg.obj;
                    cardDataCache(cardInfo);
                    NfcIDContract.NfcIDPresenter presenter = (NfcIDContract.NfcIDPresenter) getPresenter();
                    presenter.handleCardData();
                    break;
                case CARD_READ_FAIL:
                    // The error code in arg1 is only logged. Every failure shows the same
                    // retry-or-cancel dialog.
                    int errCode = msg.arg1;
                    WalletLogger.debug(TAG, "read card fail，errCode == " + errCode);
                    String dotStep4 = NfcDotUtil.buildDotJson(NfcDotUtil.DOT_STEP_4);
                    sendDot(dotStep4);
                    closeLoader();
                    Map dialogParam = buildDialogParams(getResources().getString(R.string.read_id_fail),
                            getResources().getString(R.string.reRead_NFC_txt),
                            getResources().getString(R.string.dialog_cancel_txt),
                            getResources().getString(R.string.reRead_confirm_txt));
                    showDialog(dialogParam, MSG_RETRY, MSG_FINISH);
                    break;
            }
        }
    };

    /**
     * Keeps the card data in the NfcSessionStore singleton, where the processId and carrierSn also
     * live.
     */
    private void cardDataCache(String cardInfo) {
        NfcSessionStore.getInstance().setCardData(cardInfo);
    }

    /**
     * Reverses showLoader by hiding and clearing the GIF and allowing back again.
     */
    private void closeLoader() {
        loadingIcon.setVisibility(View.INVISIBLE);
        GifImageLoader.clearImage(getActivity(), loadingIcon);
        setCanBack(true);
    }

    private void sendDot(String dotJson) {
        NfcIDContract.NfcIDPresenter presenter = (NfcIDContract.NfcIDPresenter) getPresenter();
        presenter.sendAnalytics(dotJson);
    }

    /**
     * Back is blocked while the loading GIF plays; closeLoader restores it on error or on success.
     */
    private void showLoader() {
        loadingIcon.setVisibility(View.VISIBLE);
        GifImageLoader.with(getActivity()).load("file:///android_asset/" + loadingGif)
                .placeholder(R.drawable.norlatix_loading_first_frame)
                .into(loadingIcon);
        setCanBack(false);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.open_eID);
        // BaseConfig.IS_STAGING selects the staging or production app id, host and port that
        // initVelteFen passes to the reader.
        if (BaseConfig.IS_STAGING) {
            appId = "YOUR_TEST_APP_ID";
            serverHost = "testnidocr.veltefen.com";
            serverPort = 26814;
        } else {
            appId = "YOUR_APP_ID";
            serverHost = "cloudreader.m-eid.cn";
            serverPort = 52302;
        }

        Bundle args = getActivity().getIntent().getExtras();
        // Without launch extras, no session ids are stored, no reader is created and the presenter
        // is never started. showDialog still creates the dialog helper lazily if it is needed.
        if (args == null) {
            return;
        }
        String sessionId = args.getString("processId");
        String carrierSn = args.getString("carrierSn");
        NfcSessionStore.getInstance().setProcessId(sessionId);
        NfcSessionStore.getInstance().setCarrierSn(carrierSn);
        dialogHelper = new NfcDialogHelper(getActivity());
        dialogHelper.createDialog();
        // The reader object is built before the presenter starts, so doNewActivityIntent can pass
        // it tags as soon as they arrive.
        initVelteFen();
        String openNfcJson = NfcDotUtil.buildDotJson(NfcDotUtil.DOT_STEP_1);
        sendDot(openNfcJson);
        NfcIDContract.NfcIDPresenter presenter = (NfcIDContract.NfcIDPresenter) getPresenter();
        presenter.startProcess();
    }

    @Override
    public void doBackPressed() {
        String dotInfo = NfcDotUtil.buildDotJson(NfcDotUtil.DOT_STEP_2);
        sendDot(dotInfo);
        // Finishing is only posted here. super.doBackPressed runs first, and the result and finish
        // happen when the handler processes the message.
        handler.sendEmptyMessage(MSG_FINISH);
        super.doBackPressed();
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        if (dialogHelper != null) {
            dialogHelper.releaseDialog();
        }

        // Removing the pending messages stops a posted finish, retry or deeplink from running
        // against a destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (cardHandler != null) {
            cardHandler.removeCallbacksAndMessages(null);
        }
        if (velteFen != null) {
            velteFen.release();
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.norlatix_eid_nfc, container, false);
        //加载进度条
        loadingIcon = view.findViewById(R.id.icon_load);
        return view;
    }

    @Override
    public void doNewActivityIntent(Intent intent) {
        super.doNewActivityIntent(intent);
        // The tag comes from the NfcAdapter.EXTRA_TAG extra of the new intent. Intents without a
        // tag, or a reader that failed to initialise, only produce a log line.
        Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (velteFen != null && nfcTag != null) {
            velteFen.readCard(nfcTag);
        } else {
            WalletLogger.debug(TAG, "NfcAdapter.EXTRA_TAG fail");
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "nfcId");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "nfcId");
        //检测 NFC 是否打开
        String state = NfcUtils.getNfcState(getActivity().getApplicationContext());
        if ("1".equals(state)) {
            //该设备不支持 NFC
            Map dialogParam = buildDialogParams("", getResources().getString(R.string.noSupp_NFC_txt), "", getResources().getString(R.string.dialog_sure_txt));
            // There is no cancel text, so only the confirm button shows, and its flag of 0 posts
            // MSG_FINISH.
            showDialog(dialogParam, 0, 0);
        } else if ("2".equals(state)) {
            //"nfc 未启用"
            Map dialogParam = buildDialogParams("", getResources().getString(R.string.set_open_NFC_txt),
                    getResources().getString(R.string.dialog_cancel_txt),
                    getResources().getString(R.string.dialog_sure_txt));
            // Confirm opens the system NFC settings, while cancel posts 0, which is MSG_FINISH.
            showDialog(dialogParam, MSG_OPEN_NFC_SETTINGS, 0);

        }
    }

    @Override
    public void onReload(String reason) {
        // Posting through the handler makes enableReload run on the handler's looper, whichever
        // thread calls onReload.
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public Presenter onCreatePresenter() {
        return new NfcIDPresenterImpl();
    }

    /**
     * Reports success as status "suc" together with the processId stored in doActivityCreated.
     */
    @Override
    public void gotoResult() {
        WalletLogger.debug(TAG, "gotoResult called");
        closeLoader();
        Intent intent = new Intent();
        intent.putExtra("status", "suc");
        intent.putExtra("processId", NfcSessionStore.getInstance().getProcessId());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void initVelteFen() {
        try {
            String version = VelteFenSESDK.getSDKVersion();
            WalletLogger.debug(TAG, "velteFenVersion==" + version);
            // The factory receives cardHandler, which is how read start, success and failure reach
            // the fragment.
            velteFen = VelteFenSEFactory.getVelteFenSE(cardHandler, getActivity(), appId, serverHost, 9989, eidMode, serverPort);
            if (velteFen == null) {
                showToast("init VelteFenSE fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code, String errMsg, String deepLink) {
        // Errors that arrive after the activity is gone or finishing are dropped without touching
        // the views.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        // Clearing cardRead lets the next read success be processed after a retry.
        cardRead = false;
        closeLoader();
        String title;
        String confirmStr;
        String middleMsgStr;
        String cancelStr;
        int flag = 0;
        int leftFlag = 0;
        Map dialogParam;
        // Codes 100009, 100011, 200005 and 100001 offer cancel (MSG_FINISH) and an action. 100009
        // offers a clean-bind that follows deepLink; the other three offer a retry. Any code not
        // listed here only closes the loader and shows no dialog.
        if (code == 100009) {
            title = getResources().getString(R.string.mi_id_bind);
            confirmStr = getResources().getString(R.string.clean_id_txt);
            middleMsgStr = errMsg;
            cancelStr = getResources().getString(R.string.dialog_cancel_txt);
            flag = MSG_CLEAN_BIND;
            leftFlag = MSG_FINISH;
            pendingDeeplink = deepLink;
            dialogParam = buildDialogParams(title, middleMsgStr, cancelStr, confirmStr);
            showDialog(dialogParam, flag, leftFlag);
        } else if (code == 100011) {
            title = getResources().getString(R.string.ver_id_out);
            confirmStr = getResources().getString(R.string.reRead_confirm_txt);
            middleMsgStr = errMsg;
            cancelStr = getResources().getString(R.string.dialog_cancel_txt);
            flag = MSG_RETRY;
            leftFlag = MSG_FINISH;
            dialogParam = buildDialogParams(title, middleMsgStr, cancelStr, confirmStr);
            showDialog(dialogParam, flag, leftFlag);
        } else if (code == 200005) {
            title = getResources().getString(R.string.read_id_fail);
            confirmStr = getResources().getString(R.string.reRead_confirm_txt);
            middleMsgStr = getResources().getString(R.string.reRead_NFC_txt);
            cancelStr = getResources().getString(R.string.dialog_cancel_txt);
            flag = MSG_RETRY;
            leftFlag = MSG_FINISH;
            dialogParam = buildDialogParams(title, middleMsgStr, cancelStr, confirmStr);
            showDialog(dialogParam, flag, leftFlag);
        } else if (code == 100001) {
            title = getResources().getString(R.string.read_id_fail);
            confirmStr = getResources().getString(R.string.reRead_confirm_txt);
            middleMsgStr = getResources().getString(R.string.reMove_NFC_txt);
            cancelStr = getResources().getString(R.string.dialog_cancel_txt);
            flag = MSG_RETRY;
            leftFlag = MSG_FINISH;
            dialogParam = buildDialogParams(title, middleMsgStr, cancelStr, confirmStr);
            showDialog(dialogParam, flag, leftFlag);
        } else if (code == 100002 || code == 200004) {
            dialogParam = buildDialogParams("", errMsg, "", getResources().getString(R.string.dialog_sure_txt));
            showDialog(dialogParam, 0, 0);
        }
    }

    /**
     * Packs the four texts under the keys that NfcDialogHelper.setDialogContent reads. An empty
     * string hides the cancel button or keeps the text the dialog showed before.
     */
    private Map buildDialogParams(String tipTitle, String middleMsgStr, String buttonLeftNegative, String buttonRightPositive) {
        Map child = new HashMap();
        child.put("titleStr", tipTitle);
        child.put("msgStr", middleMsgStr);
        child.put("cancelStr", buttonLeftNegative);
        child.put("confirmStr", buttonRightPositive);
        return child;
    }

    /**
     * Creates the helper lazily when doActivityCreated returned early. The dialog is always placed
     * at the bottom and cannot be closed by back or an outside tap. Each button posts its code to
     * handler and then cancels the dialog.
     */
    private void showDialog(Map child, int flag, int leftFlag) {
        if (dialogHelper == null) {
            dialogHelper = new NfcDialogHelper(getActivity());
            dialogHelper.createDialog();
        }
        dialogHelper.setDialogContent(child, Gravity.BOTTOM, false, new DialogCallback() {
            @Override
            public void onConfirm() {
                handler.sendEmptyMessage(flag);
                dialogHelper.cancelDialog();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(leftFlag);
                dialogHelper.cancelDialog();
            }
        });
        dialogHelper.displayDialog();
    }
}
