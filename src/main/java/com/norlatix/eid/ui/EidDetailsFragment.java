/*
 * Shows a person's eID card details with the name, number and photo masked. It unmasks them only
 * after a fingerprint check, or with no check below Android M, and then fetches and draws a QR
 * code. An overflow popup offers revoking the eID or opening a help link. Nearly every UI step is
 * a message code sent to one Handler. Dialog buttons and presenter results in gotoResult post
 * further codes to it, so each flow runs as a chain of messages on the main thread. mFingerCancel
 * is shared between the Handler and the fingerprint callback, and mQrCodeMsg and mIdInfo carry
 * fetched data into later steps.
 */
package com.norlatix.eid.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.telvotec.service.EidBroadcast;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.GifImageLoader;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.MiuiUtils;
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
import com.norlatix.eid.util.QRCodeUtil;
import com.norlatix.eid.util.ToolsUtil;
import com.norlatix.fingerprint.callback.FingerprintAuthCallback;
import com.norlatix.fingerprint.util.FingerprintUtils;
import com.ixlano.eidapi.SeIDIDCard;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.Map;

public class EidDetailsFragment extends BasePaymentFragment implements View.OnClickListener, EidContract.EidView {
    private final String TAG = EidDetailsFragment.class.getSimpleName();
    private final String MI_GIF_LOAD = "norlatix_gif_loading.gif";
    private static final int MESSAGE_EID_REVOKE_CONFIRM = 0;
    private static final int MESSAGE_EID_REVOKE = 1;
    private static final int MESSAGE_EID_REVOKE_FAILURE = 2;
    private static final int MESSAGE_EID_REVOKE_SUCCESS = 3;
    private static final int MESSAGE_EID_FINISH = 4;
    private static final int MESSAGE_SETTING_FINGER = 5;
    private static final int MESSAGE_CHECK_FINGER = 6;
    private static final int MESSAGE_STOP_FINGER = 7;
    private static final int MESSAGE_USER_INFO = 8;
    private static final int MESSAGE_USER_HELP = 9;
    private static final int MESSAGE_USER_QR_CODE = 10;
    private static final int MESSAGE_REQUEST_QR_CODE = 11;
    private static final int MESSAGE_FINGER_ERROR = 12;
    /**
     * Code that the switch in handleMessage does not handle. A dialog button given this code only
     * closes the dialog.
     */
    private static final int MESSAGE_DETAILS_RESERVE = 100;
    private PopupWindow mPopupWindow;
    private EidDialog mEidDialog;
    /**
     * Parameter map for whichever dialog is shown next. It is rebuilt before each showDialog call
     * and not read anywhere else.
     */
    private Map mMap;
    /**
     * Central dispatcher for the message codes above. A message that arrives after the fragment is
     * detached is logged and dropped, so no resources or activity are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WalletLogger.debug(TAG, "msg.what==" + msg.what);
            if (!isAdded()) {
                WalletLogger.debug(TAG, "handler not attached to a context.");
                return;
            }
            switch (msg.what) {
                case MESSAGE_EID_REVOKE_CONFIRM:
                    // First step of revoking: a confirm dialog whose confirm button posts
                    // MESSAGE_EID_REVOKE and whose cancel button posts the no-op code.
                    mMap = EidUtils.getMapParam("1", getResources().getString(R.string.revoke_confirm),
                            getResources().getString(R.string.are_you_sure_revoke_eid_at_device),
                            getResources().getString(R.string.dialog_cancel_txt),
                            getResources().getString(R.string.dialog_sure_txt));
                    showDialog(mMap, handler, MESSAGE_EID_REVOKE, MESSAGE_DETAILS_RESERVE);
                    break;
                // Shows the loader, which also blocks back, and asks the presenter to revoke. The
                // outcome comes back through gotoResult with service code "2".
                case MESSAGE_EID_REVOKE:
                    showLoader();
                    ((EidContract.Presenter) getPresenter()).revokeEID();
                    break;
                case MESSAGE_EID_REVOKE_FAILURE:
                    closeLoader();
                    mMap = EidUtils.getMapParam("1", getResources().getString(R.string.eid_revoke_fail),
                            getResources().getString(R.string.server_fail_retry),
                            getResources().getString(R.string.eid_open_cancel),
                            getResources().getString(R.string.eid_open_fail_retry));
                    // On failure the confirm button posts MESSAGE_EID_REVOKE again, so it retries
                    // the revoke directly without the first confirm dialog.
                    showDialog(mMap, handler, MESSAGE_EID_REVOKE, MESSAGE_DETAILS_RESERVE);
                    break;
                case MESSAGE_EID_REVOKE_SUCCESS:
                    closeLoader();
                    mMap = EidUtils.getMapParam("5", getResources().getString(R.string.eid_revoke_success),
                            getResources().getString(R.string.you_eid_id_revoke_success), "",
                            getResources().getString(R.string.done));
                    // Confirming the success dialog posts MESSAGE_EID_FINISH, which closes the
                    // hosting activity.
                    showDialog(mMap, handler, MESSAGE_EID_FINISH, MESSAGE_DETAILS_RESERVE);
                    break;
                case MESSAGE_EID_FINISH:
                    getActivity().finish();
                    break;
                case MESSAGE_SETTING_FINGER:
                    FingerprintUtils.startEnrollment(getActivity(), 1);
                    break;
                case MESSAGE_CHECK_FINGER:
                    // The flag is cleared before authenticating so that fail and error callbacks
                    // from this attempt are shown to the user.
                    mFingerCancel = false;
                    FingerprintUtils.authenticate(listener, 1);
                    break;
                case MESSAGE_STOP_FINGER:
                    // The flag is set before cancelling, so the callbacks the cancel may trigger
                    // stay silent.
                    mFingerCancel = true;
                    FingerprintUtils.cancelAuthentication();
                    break;
                case MESSAGE_USER_HELP:
                    String helpUrl = EidInstance.getInstance(getActivity()).getWalletHelpUrl();
                    if (!TextUtils.isEmpty(helpUrl)) {
                        DeeplinkUtils.openDeeplink(getActivity(), null, helpUrl, null, null);
                    }
                    break;
                case MESSAGE_FINGER_ERROR:
                    mFingerCancel = true;
                    FingerprintUtils.cancelAuthentication();
                    break;
                case MESSAGE_USER_QR_CODE:
                    // An empty message, set by gotoResult when the request fails, skips drawing.
                    // The loader is closed in both cases. The QR bitmap is square, sized to the
                    // view's measured width, and the text under it is shown only if a bitmap was
                    // made.
                    if (!TextUtils.isEmpty(mQrCodeMsg)) {
                        int width = mQrCode.getMeasuredWidth();
                        mBitmap = QRCodeUtil.createQRImage(mQrCodeMsg, width, width);
                        if (mBitmap != null) {
                            mQrCode.setImageBitmap(mBitmap);
                            tv_ref.setVisibility(View.VISIBLE);
                        }
                    }
                    closeLoader();
                    break;
                case MESSAGE_USER_INFO:
                    String dotParams = EidDotUtil.getTypeParams("DOT_10");
                    sendDot(dotParams);
                    // This is the Handler's own sendEmptyMessage, so the QR request is queued and
                    // runs after this message finishes.
                    sendEmptyMessage(MESSAGE_REQUEST_QR_CODE);
                    mIdInfo = EidInstance.getInstance(getActivity()).getEidPersonInfo(1);
                    if (mIdInfo == null) {
                        showToast(getActivity().getResources().getString(R.string.get_eid_info_fail));
                    } else {
                        mID_bg.setImageDrawable(getResources().getDrawable(R.drawable.eid_details_show_ic));
                        mEyeCheckBox.setVisibility(View.VISIBLE);
                        mHead_img.setVisibility(View.VISIBLE);
                        // Details are loaded but left masked. The user reveals them with the eye
                        // checkbox, which calls showUserInfo.
                        closeUserInfo();
                    }
                    // The details button is hidden after one attempt, whether or not the info was
                    // loaded.
                    mDetailsBt.setVisibility(View.INVISIBLE);
                    break;
                case MESSAGE_REQUEST_QR_CODE:
                    showLoader();
                    ((EidContract.Presenter) getPresenter()).getQrCode();
                    break;
                default:

            }
        }
    };
    private ImageView mQrCode;
    private TextView tv_ref;
    private String mQrCodeMsg;
    private Bitmap mBitmap;
    private ImageView mProgressIcon;
    private ImageView mID_bg;
    private ImageView mHead_img;
    private TextView tv_Name, tv_No;
    private CheckBox mEyeCheckBox;
    private Button mDetailsBt;
    private SeIDIDCard mIdInfo;
    /**
     * True while fingerprint authentication is being stopped on purpose. The fail and error
     * callbacks read it to stay silent.
     */
    private boolean mFingerCancel=false;

    /**
     * Fingerprint results. Success closes the waiting dialog and posts MESSAGE_USER_INFO to load
     * the details.
     */
    private FingerprintAuthCallback listener = new FingerprintAuthCallback() {
        @Override
        public void onAuthSuccess() {
            WalletLogger.debug(TAG, "onAuthSuccess");
            mEidDialog.cancel();
            handler.sendEmptyMessage(MESSAGE_USER_INFO);
        }

        @Override
        public void onAuthFail() {
            WalletLogger.debug(TAG, "onAuthFail");
            if ( mFingerCancel ){
                return;
            }
            if (!isAdded() ) {
                return;
            }
            // A failed match only shows a toast. Authentication is not cancelled here, so the user
            // can retry without starting over.
            showToast(getResources().getString(R.string.finger_verify_fail_retry_des));
        }

        @Override
        public void onAuthError() {
            WalletLogger.debug(TAG, "onAuthError");
            if ( mFingerCancel ){
                return;
            }
            if (!isAdded() ) {
                return;
            }
            mMap = EidUtils.getMapParam("5", getResources().getString(R.string.finger_error_dialog_title)
                    , getResources().getString(R.string.finger_error_dialog_desc)
                    , "", getResources().getString(R.string.finger_error_dialog_button));
            // On error a centred dialog appears. Its button posts MESSAGE_FINGER_ERROR, which
            // cancels authentication with the flag set.
            showDialog(mMap, handler, Gravity.CENTER, MESSAGE_FINGER_ERROR, MESSAGE_DETAILS_RESERVE);
        }
    };

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_eid_details, container, false);
        tv_Name = view.findViewById(R.id.details_tv_1);
        tv_No = view.findViewById(R.id.details_tv_2);
        tv_ref = view.findViewById(R.id.details_tv_3);
        mDetailsBt = view.findViewById(R.id.eid_details_bt_id);
        mQrCode = view.findViewById(R.id.qrcode_ID);
        mProgressIcon = view.findViewById(R.id.icon_load);
        mID_bg = view.findViewById(R.id.id_bg_img);
        mHead_img = view.findViewById(R.id.head_img);
        mEyeCheckBox = view.findViewById(R.id.eye_status);
        return view;
    }

    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.more_item) {
            popupWindowType();
            return true;
        }
        return super.doOptionsItemSelected(item);
    }

    /**
     * The popup is a third of the display width and is anchored top-right of the window, 30 px and
     * 20 px in from that corner. The background drawable lets the focusable popup close on an
     * outside touch.
     */
    private void popupWindowType() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth() / 3;
        View view = getPopupWindowContentView();
        mPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAtLocation(tv_Name, Gravity.TOP | Gravity.RIGHT, 30, 20);

    }

    private View getPopupWindowContentView() {
        View popUpView = LayoutInflater.from(getActivity()).inflate(R.layout.norlatix_popup_layout, null);
        View.OnClickListener popupListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                // The first item starts the revoke chain and the second opens the help link.
                // Either way the popup is then dismissed.
                if (viewId == R.id.menu_item1) {
                    handler.sendEmptyMessage(MESSAGE_EID_REVOKE_CONFIRM);
                } else if (viewId == R.id.menu_item2) {
                    handler.sendEmptyMessage(MESSAGE_USER_HELP);
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    return;
                }
            }
        };
        View menu_item1 = popUpView.findViewById(R.id.menu_item1);
        View menu_item2 = popUpView.findViewById(R.id.menu_item2);
        menu_item1.setOnClickListener(popupListener);
        menu_item2.setOnClickListener(popupListener);
        return popUpView;
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            WalletLogger.debug(TAG, "onClick not attached to a context.");
            return;
        }
        int viewId = v.getId();
        // The checkbox state is read after the click has toggled it, so checked means hide and
        // unchecked means show. The eye toggle is not subject to the fast-click guard below.
        if (viewId == R.id.eye_status) {
            if (mEyeCheckBox.isChecked()) {
                closeUserInfo();
            } else {
                showUserInfo();
            }
            return;
        }
        if (ToolsUtil.isFastClick()) {
            return;
        }
        if (viewId == R.id.eid_details_bt_id) {
            checkMobile();
        } else if (viewId == R.id.qrcode_ID) {
            // Tapping the QR image re-requests a code only if an earlier request returned a
            // non-empty one.
            if (!TextUtils.isEmpty(mQrCodeMsg)) {
                handler.sendEmptyMessage(MESSAGE_REQUEST_QR_CODE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.norlatix_more_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.more_item);
        // The action view would otherwise take the click without reaching the menu callback, so
        // its click is routed to onOptionsItemSelected.
        menuItem.getActionView().setOnClickListener(v -> onOptionsItemSelected(menuItem));

    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.details_title);
        // The dialog is created once here and reused for every showDialog call until doDestroy.
        mEidDialog = new EidDialog(getActivity());
        mEidDialog.createDialog();
        mDetailsBt.setOnClickListener(this);
        mQrCode.setOnClickListener(this);
        mEyeCheckBox.setOnClickListener(this);
        sendDot(EidDotUtil.getTypeParams("DOT_11"));
        // When the fragment is recreated from saved state, any eID state other than 3 shows the
        // revoke-success dialog, whose confirm finishes the activity.
        if (savedInstanceState != null) {
            int eidStatus = EidInstance.getInstance(getActivity()).geteIDState();
            WalletLogger.debug(TAG, "layout repeat create.eidStatus=" + eidStatus);
            if (eidStatus != 3) {
                handler.sendEmptyMessage(MESSAGE_EID_REVOKE_SUCCESS);
            }
        }

    }

    @Override
    public void gotoResult(String serviceCode, int code, EidData eidData) {
        // Results that arrive after the activity is gone are dropped.
        if (null == mActivity
                || mActivity.isDestroyed()
                || mActivity.isFinishing()) {
            return;
        }
        if (TextUtils.equals("2", serviceCode)) {
            if (code == 200) {
                // The local card is deleted on a background thread. A failed delete is only
                // logged, and success is still reported.
                ThreadUtils.execute(() -> {
                    try {
                        EidInstance.getInstance(getActivity()).deleteCard();
                    } catch (Exception e) {
                        WalletLogger.debug(TAG, "delete local card fail.e==" + e);
                    }
                    handler.sendEmptyMessage(MESSAGE_EID_REVOKE_SUCCESS);
                });
            } else {
                handler.sendEmptyMessage(MESSAGE_EID_REVOKE_FAILURE);
            }
        } else if (TextUtils.equals("5", serviceCode)) {
            // A missing or failed QR result becomes an empty string, so MESSAGE_USER_QR_CODE just
            // closes the loader.
            if (code == 200 && eidData != null) {
                mQrCodeMsg = eidData.mQrCode;
            } else {
                mQrCodeMsg = "";
            }
            handler.sendEmptyMessage(MESSAGE_USER_QR_CODE);
        }
    }

    @Override
    public Presenter onCreatePresenter() {
        return new EidPresenter();
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "eidDetails");
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "eidDetails");
    }

    @Override
    public void doStop() {
        super.doStop();
        // Leaving the screen closes any dialog and stops authentication. The stop message runs
        // only if the fragment is still added.
        mEidDialog.cancel();
        handler.sendEmptyMessage(MESSAGE_STOP_FINGER);
    }

    @Override
    public void doDestroy() {
        mEidDialog.destory();
        if (handler != null) {
            // Pending messages are cleared before the base teardown, so no queued step runs
            // against a destroyed view.
            handler.removeCallbacksAndMessages(null);
        }
        super.doDestroy();
    }

    private void showIdNo(String id) {
        String number = getActivity().getResources().getString(R.string.id_number);
        // On that device flag with a small split-screen layout, the number goes on its own line
        // under the label.
        if (MiuiUtils.IS_CETUS && MiuiSplitScreenUtils.isSmallScreenLayout()) {
            tv_No.setText(number + "\n" + id);
        } else {
            tv_No.setText(number + id);
        }
    }

    private void showUserInfo() {
        if (mIdInfo == null) {
            showToast(getActivity().getResources().getString(R.string.get_eid_info_fail));
        } else {
            // Decoding errors in the photo are logged and skipped, so the name and number are
            // still shown.
            Bitmap bmp = null;
            try {
                byte[] pic = mIdInfo.getPicture();
                if (pic != null) {
                    bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
                }
                if (bmp != null) {
                    mHead_img.setImageBitmap(bmp);
                }
            } catch (Exception e) {
                WalletLogger.warn("bitmap get fail - " + e.toString());
            }
            String name = mIdInfo.getName();
            tv_Name.setText(getActivity().getResources().getString(R.string.name) + name);
            String id = mIdInfo.getCardNo();
            String idStart, idEnd;
            // Only the first and last six characters are shown. For example, "ABCDEFGHIJKLMNOPQR"
            // becomes "ABCDEF*******MNOPQR". An eight-character number "ABCDEFGH" overlaps to
            // "ABCDEF*******CDEFGH". Under six characters, the number view keeps its previous
            // masked text.
            if (!TextUtils.isEmpty(id) && id.length() >= 6) {
                idStart = id.substring(0, 6);
                idEnd = id.substring(id.length() - 6, id.length());
                showIdNo(idStart + "*******" + idEnd);
            }
        }
    }

    private void closeUserInfo() {
        // Restores the default head image and fixed asterisks, so the output does not depend on
        // the card data.
        mHead_img.setImageDrawable(getResources().getDrawable(R.drawable.eid_details_head_default));
        tv_Name.setText(getActivity().getResources().getString(R.string.name) + "***");
        showIdNo("******************");
    }

    @Override
    public void doBackPressed() {
        super.doBackPressed();
        // The cancel broadcast is sent after the base class has handled back.
        EidBroadcast.sendCancelBroadcast(getActivity());

    }

    /**
     * The loading GIF is read from the app assets, with a static first frame shown until it loads.
     * Back is blocked until closeLoader runs.
     */
    private void showLoader() {
        mProgressIcon.setVisibility(View.VISIBLE);
        String mLoadingGifUrl = "file:///android_asset/" + MI_GIF_LOAD;
        GifImageLoader
                .with(getActivity())
                .load(mLoadingGifUrl)
                .placeholder(R.drawable.norlatix_loading_first_frame)
                .into(mProgressIcon);
        setCanBack(false);
    }

    private void closeLoader() {
        mProgressIcon.setVisibility(View.INVISIBLE);
        GifImageLoader.clearImage(getActivity(), mProgressIcon);
        setCanBack(true);
    }

    private void checkMobile() {
        //针对M以上的机型做了适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!FingerprintUtils.isFingerprintAvailable(getActivity())) {
                mMap = EidUtils.getMapParam("1", getResources().getString(R.string.finger_add_des),
                        getResources().getString(R.string.finger_verify_des),
                        getResources().getString(R.string.dialog_cancel_txt),
                        getResources().getString(R.string.finger_setting_des));
                showDialog(mMap, handler, MESSAGE_SETTING_FINGER, MESSAGE_DETAILS_RESERVE);
            } else {
                mMap = EidUtils.getMapParam("6", "", getResources().getString(R.string.finger_verify_exist_des),
                        getResources().getString(R.string.dialog_cancel_txt), "");
                // The cancel button posts MESSAGE_STOP_FINGER. Authentication is started right
                // after the dialog is shown, and a successful match cancels the dialog in
                // onAuthSuccess.
                showDialog(mMap, handler, MESSAGE_DETAILS_RESERVE, MESSAGE_STOP_FINGER);
                handler.sendEmptyMessage(MESSAGE_CHECK_FINGER);
            }
        } else {
            // Below Android M no fingerprint check is made and the details are loaded at once.
            handler.sendEmptyMessage(MESSAGE_USER_INFO);
        }
    }

    private void sendDot(String dotParams) {
        ((EidContract.Presenter) getPresenter()).sendAnalytics(dotParams);
    }

    /**
     * Bottom-aligned overload, used by every dialog except the fingerprint error dialog.
     */
    private void showDialog(Map map, Handler handler, int confirmCode, int cancelCode) {
        showDialog(map, handler, Gravity.BOTTOM, confirmCode, cancelCode);
    }

    // Each button posts its message code to the handler, then closes the dialog
    private void showDialog(Map map, Handler handler, int gravity, int confirmCode, int cancelCode) {
        mEidDialog.setParams(map, gravity, false, new DialogCallback() {
            @Override
            public void onConfirm() {
                handler.sendEmptyMessage(confirmCode);
                mEidDialog.cancel();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(cancelCode);
                mEidDialog.cancel();
            }
        });
        mEidDialog.show();
    }

}
