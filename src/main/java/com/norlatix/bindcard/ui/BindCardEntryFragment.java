/*
 * Starts the bind-card flow and passes on how it ended. The presenter from onCreatePresenter
 * drives the view callbacks, and onEntryReady opens BindCardInputCardNumberFragment inside
 * BindCardActivity. doFragmentResult or doJumpBackResult then copies the returned code and data to
 * this fragment's own result and finishes. Each outcome is also recorded as a "bindCard" tracking
 * event, and errors end the fragment after a toast.
 */
package com.norlatix.bindcard.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.presenter.BindCardEntryContract;
import com.norlatix.bindcard.presenter.BindCardEntryPresenter;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.WalletLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑卡入口 fragment
 */
public class BindCardEntryFragment extends BasePaymentFragment implements BindCardEntryContract.EntryView {
    private static final String TAG = "BindCardEntryFra";

    private static final int REQUEST_CODE_BIND_CARD = 1;

    /**
     * Only a non-empty reason is stored under the "reason" key; a null or empty reason still sends
     * the event, with an empty parameter map.
     */
    private static void trackEvent(String action, String reason) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        TrackingUtils.recordEvent("bindCard", action, params);
    }

    @Override
    public Presenter onCreatePresenter() {
        return new BindCardEntryPresenter();
    }

    @Override
    public void onEntryReady(Bundle params) {
        WalletLogger.debug(TAG, "navigateToBindCard");
        // REQUEST_CODE_BIND_CARD is the code doFragmentResult matches on, and params become the
        // new screen's arguments.
        startFragmentForResult(BindCardInputCardNumberFragment.class, params, REQUEST_CODE_BIND_CARD,
                null, BindCardActivity.class);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        addFlag("jumpbackpoint");
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        WalletLogger.debug(TAG, "do result , req : " + requestCode + " ; res : " + resultCode);
        // Results under other request codes set no result here but still reach finish below, so
        // any returned fragment result closes this fragment.
        if (requestCode == REQUEST_CODE_BIND_CARD) {
            // Every other code from the card-number screen than RESULT_OK, cancel included, is
            // passed on as RESULT_CANCELED along with the returned data.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                trackEvent("bind_card_result", "OK");
            } else {
                trackEvent("bind_card_result", "CANCELED");
                setResult(RESULT_CANCELED, data);
            }
        }
        finish();
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
        super.doJumpBackResult(resultCode, data);
        WalletLogger.debug(TAG, "jump back res : " + resultCode);
        // Unlike doFragmentResult, the code is passed on as received and not reduced to OK or
        // canceled; for example, 5 is logged as "resultCode: 5" and set as is.
        trackEvent("bind_card_jump_back", "resultCode: "+resultCode);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void handleError(int errorCode, String errorDesc, Throwable e) {
        WalletLogger.debug(TAG, "handle error, code : " + errorCode + " ; desc : " + errorDesc, e);
        // markError records the failure before the toast, and finish always follows, so an error
        // ends the entry step.
        markError(errorCode, errorDesc);
        showToast(errorDesc);
        finish();
    }

    @Override
    public void handleProgress(int what, boolean isStart) {
        WalletLogger.debug(TAG, "handleProgress isStart : " + isStart);
        // Only progress id 101 toggles the loading dialog; other ids are logged and ignored.
        if (what == 101) {
            if (isStart) {
                showProgressDialog(R.string.norlatix_bind_card_handle_loading);
            } else {
                dismissProgressDialog();
            }
        }
    }
}
