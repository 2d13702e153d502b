/*
 * Drives the pay-confirm screen: onInit reads TradeParams and processId from the arguments, picks
 * the default pay type and a validate type, and draws the view. confirmPay sends the password
 * through CodePayRequester and locks the submit button, and the callback turns the answer into
 * view calls and unlocks it again. validateType is shared state: error 3000004 switches it to 1,
 * and every progress call is keyed by it. A pay-type picker result replaces selectedPayType, which
 * the next confirmPay then uses.
 */
package com.norlatix.codepay.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norlatix.codepay.model.PayErrorResult;
import com.norlatix.codepay.model.PayType;
import com.norlatix.codepay.model.TradeParams;
import com.norlatix.codepay.model.TradeStatusResult;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.util.WalletLogger;

import java.util.List;

/**
 * presenter for codepay confirm page
 * 确认支付界面的presenter，在用户输入密码后进行支付
 */
public class CodePayConfirmPresenter extends BasePresenter<ConfirmContract.ConfirmView>
        implements ConfirmContract.PayTypeProvider {

    private static final String TAG = "CodePayConfirm";
    private CodePayRequester requester;
    /**
     * 本次交易的关键参数
     */
    private TradeParams tradeParams;
    private PayType selectedPayType;
    private String tradeId;
    private int validateType;
    private String processId;

    /**
     * 处理用户点击确认支付之后服务器返回的结果
     */
    private CodePayRequester.CodePayCallback callback = new CodePayRequester.CodePayCallback() {
        @Override
        public void onPayError(int errorCode, String errorDesc, PayErrorResult errorResult) {
            WalletLogger.debug(TAG, "do trade exception, code: " + errorCode + ", message: " + errorDesc);

            // 3000004 switches to validate type 1 and tells the view, so the next confirmPay sends
            // 1.
            if (errorCode == 3000004) {
                validateType = 1;
                getView().setValidateType(validateType);
            } else if (errorCode == 2010003) {
                // errorResult's fields are read with no null check, so this branch expects a body
                // with the error.
                getView().showPasswordError(errorResult.mPassErrTitle, errorResult.mPassErrDesc, errorResult.mPassCanInput);
            } else if (errorCode == 3000002) {
                // The view gets the processId together with the card tail number from the answer.
                getView().showCardMismatch(processId, errorResult.mTailNo);
            } else {
                showError(errorCode, errorDesc);
            }

            // Runs after every branch, so the submit button comes back whichever error arrived.
            onRequestDone();
        }

        @Override
        public void onPayResult(int code, String message, TradeStatusResult data) {
            WalletLogger.debug(TAG, "do trade result: code " + code + ", message " + message);
            // Only code 200 with TRADE_SUCCESS reaches the result page; any other status goes to
            // showError with code 200 and the message.
            if (code == 200) {
                if (TextUtils.equals(data.mTradeStatus, TradeStatusResult.STATUS_TRADE_SUCCESS)) {
                    // The whole TradeStatusResult is serialized back to JSON text for the view.
                    getView().showResult(new Gson().toJson(data));
                } else {
                    showError(code, message);
                }
            } else {
                showError(code, message);
            }
            onRequestDone();
        }

        private void showError(int errorCode, String errorDesc) {
            getView().showError(errorCode, errorDesc);
            getView().handleProgress(validateType, false);
        }
        private void onRequestDone() {
            getView().setSubmitEnabled(true);
            getView().handleProgress(validateType, false);
        }

    };

    public CodePayConfirmPresenter() {
        super(ConfirmContract.ConfirmView.class);
    }

    private void refreshView() {
        getView().setValidateType(validateType);
        // Summary and pay type are drawn only for validate type 4; for type 1 the view only learns
        // the type.
        if (validateType == 4) {
            getView().showSummary(tradeParams.mTradeSummary, tradeParams.mTradeAmount);
            getView().showSelectedPayType(selectedPayType);
        }
    }

    @Override
    public List<PayType> getPayTypes() {
        return tradeParams.mSupportPayTypeList;
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);

        // A canceled or failed sub-screen leaves the state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == ConfirmContract.REQUEST_PAY_TYPE) {
            PayType payType = (PayType)data.getSerializableExtra("selectedPayType");
            // A picker answer without a selectedPayType extra keeps the current choice.
            if (payType == null) {
                return;
            }
            selectedPayType = payType;
            getView().showSelectedPayType(selectedPayType);
        } else if (requestCode == ConfirmContract.REQUEST_FINISH) {
            getView().finish();
        }
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        Bundle argu = getArguments();
        tradeParams = (TradeParams) argu.getSerializable("params");
        tradeId = tradeParams.mTradeId;
        processId = argu.getString("processId");
        selectedPayType = tradeParams.getDefaultPayType();
        // any validate type other than 4 falls back to 1
        validateType = (tradeParams.mValidateType != 4 ?
                1 : tradeParams.mValidateType);

        // The check runs before anything is drawn or a requester is made.
        if (TextUtils.isEmpty(processId) || TextUtils.isEmpty(tradeId)) {
            throw new IllegalArgumentException("argument is illegal");
        }

        refreshView();

        // confirmPay needs onInit to have run first, since the requester only exists from this
        // point.
        requester = new CodePayRequester(getSession());
    }

    @Override
    public PayType getSelectedPayType() {
        return selectedPayType;
    }

    /**
     * 用户输入支付密码, 点击确认支付之后, 进行支付请求
     *
     * @param payPassword pay password entered by the user
     */
    @Override
    public void confirmPay(String payPassword) {
        // Sends the selected pay type's id and the current validateType, with encrypted passed as
        // false.
        requester.doPay(processId,
                        tradeParams.mAuthCode,
                        selectedPayType.mPayTypeId,
                        tradeId,
                        validateType,
                        payPassword,
                        false,
                        callback);
        // Submit stays locked and progress stays shown until the callback's onRequestDone.
        getView().setSubmitEnabled(false);
        getView().handleProgress(validateType, true);
    }
}
