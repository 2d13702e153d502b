/*
 * Runs a card-choice payment flow. On a fresh start it opens a server process, loads the bank card
 * list for the caller's requestData, and then either goes straight to card binding or opens a
 * pay-method chooser. Once a card is chosen or bound, prepareAutoPay verifies identity and
 * submitAutoPay sends the card's bind id through ChooseCardPresenter. The presenter can divert the
 * flow to password, SMS or CVV2 screens, and an OK result from any of them runs verification and
 * submission again. The pay-type list and the selection survive recreation through AutoSave, and
 * some per-process values go into session memory storage.
 */
package com.norlatix.autopay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.autopay.R;
import com.norlatix.autopay.api.AutoPayApi;
import com.norlatix.autopay.data.BankCardListData;
import com.norlatix.autopay.data.ChooseBankCardResponse;
import com.norlatix.autopay.presenter.ChooseCardPresenter;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.ui.pub.FloatingDialogActivity;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.PayTypeUtils;
import com.norlatix.counter.checkout.ResultBundles;
import com.norlatix.counter.model.PayType;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.api.RealNameTask;
import com.norlatix.wallet.api.VerifyIdentityUtils;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.identity.IdentityVerifier;

import java.util.ArrayList;

/**
 * 闪付银行卡选择页面
 */
public class PartnerChooseBankCardFragment extends BasePaymentProcessFragment implements
        AutoSaveMarkers {
    private final String tag = PartnerChooseBankCardFragment.class.getSimpleName();
    /**
     * Request codes keep the returned results apart. Choose pay type, bind card and retry come
     * back through doActivityResult. Password, SMS and CVV2 come back through doFragmentResult.
     * The codes must stay distinct within each handler.
     */
    private static final int REQUEST_CODE_CHOOSE_PAY_TYPE = 1;
    private static final int REQUEST_CODE_INPUT_PASSWORD = 2;
    private static final int REQUEST_CODE_SMS_VERIFY = 3;
    private static final int REQUEST_CODE_CVV2 = 4;
    private static final int REQUEST_CODE_BIND_CARD = 5;
    private static final int REQUEST_CODE_RETRY = 6;

    /**
     * Set once in handleArguments, where a missing value throws. It is sent unchanged with the
     * bank card list request.
     */
    private String requestData;

    /**
     * Filled from the server list in loadBankCardList. startBindCard reads it to decide whether
     * binding needs the pay password.
     */
    @AutoSave
    private ArrayList<PayType> payTypes;
    /**
     * Starts as the first list entry. It is later replaced by the chooser's pick, or by a PayType
     * built from a bind id after binding. Its getBankCardBindId() is the key that submitAutoPay
     * sends, so it must be non-null before prepareAutoPay runs.
     */
    @AutoSave
    private PayType selectedPayType = null;

    /**
     * Despite its name, it opens the SMS verification screen as a floating dialog and passes the
     * card tail number the presenter reported. An OK result re-enters prepareAutoPay through
     * doFragmentResult.
     */
    private void trackProcessEvent(String tailNo) {
        Bundle params = new Bundle();
        params.putString("tailNo", tailNo);
        startFragmentForResult(AutoPaySmsFragment.class, params, REQUEST_CODE_SMS_VERIFY, null,
                FloatingDialogActivity.class);
    }

    /**
     * Shows a progress dialog and runs identity verification for the current process. Every
     * callback dismisses the dialog. Success submits the selected card. A partner failure opens
     * the verify-identity dialog with REQUEST_CODE_RETRY. A plain failure shows showErrorDialog,
     * whose quit button finishes. An error marks the mapped error code, toasts and finishes.
     */
    private void prepareAutoPay() {
        showProgressDialog(R.string.norlatix_handle_loading);
        IdentityVerifier verifier = new IdentityVerifier(getSession());
        verifier.verifyIdentity(getProcessId(), new IdentityVerifier.VerifyCallback() {
            @Override
            public void onSuccess(RealNameTask data) {
                dismissProgressDialog();
                // 调用处理接口, 进入闪付逻辑
                submitAutoPay(selectedPayType.getBankCardBindId());
            }

            @Override
            public void onPartnerFailure(boolean autoTrans, boolean auth2Verify, String errorMsg,
                                         String subMessage) {
                dismissProgressDialog();
                VerifyIdentityUtils.startVerifyIdentityDialog(PartnerChooseBankCardFragment.this,
                        getProcessId(), autoTrans, auth2Verify, errorMsg, subMessage, REQUEST_CODE_RETRY);
            }

            @Override
            public void onFailure(String errorMsg, String subMessage) {
                dismissProgressDialog();
                // The arguments are auth2Verify true and no extra args. A retry from this dialog
                // comes back as REQUEST_CODE_RETRY.
                showErrorDialog(errorMsg, subMessage, getProcessId(), true, null,
                        REQUEST_CODE_RETRY, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage, Throwable ex) {
                dismissProgressDialog();
                markError(CounterResults.mapErrorCode(errorCode), errorMessage);
                AppUtils.showShortToast(getActivity(), errorMessage);
                finish();
            }
        });
    }

    /**
     * Asks for the existing pay password (isPassSet true) in a floating dialog. On OK,
     * doFragmentResult repeats identity verification and submission instead of submitting at once.
     */
    private void startPasswordVerify() {
        Bundle bindPassBundle = new Bundle();
        bindPassBundle.putString("miref", "partnerChooseBankCard");
        bindPassBundle.putBoolean("isPassSet", true);
        startFragmentForResult(InputPasswordFragment.class, bindPassBundle,
                REQUEST_CODE_INPUT_PASSWORD, null, FloatingDialogActivity.class);
    }

    /**
     * Runs only after startProcess has succeeded. The progress dialog that startProcess showed
     * stays open until one of these callbacks dismisses it.
     */
    private void loadBankCardList() {
        ApiCallback<BankCardListData> apiCallback = new ApiCallback<BankCardListData>(
                getSession().getContext()) {
            @Override
            protected void handleSuccess(BankCardListData data) {
                super.handleSuccess(data);
                WalletLogger.debug(tag, "getBankCardList--success");
                dismissProgressDialog();
                markNormal();
                payTypes = data.mPayTypes;
                // The first entry becomes the default selection. Its mPayTypeId is passed to the
                // chooser so that entry is the preselected one.
                selectedPayType = payTypes.get(0);
                // The ordinal of the bind-card type worked out from the whole list is stored under
                // "bankCardLimit", keyed by this process id.
                getSession().getMemoryStorage()
                        .put(getProcessId(), "bankCardLimit",
                                PayTypeUtils.getBindCardType(payTypes).ordinal());
                // When the only option is BINDCARD there is nothing to choose, so the chooser is
                // skipped and binding starts directly. With two entries, or one non-BINDCARD
                // entry, the chooser opens.
                if (payTypes.size() == 1 && TextUtils.equals(payTypes.get(0).mPayType, "BINDCARD")) {
                    startBindCard();
                } else {
                    Bundle params = new Bundle();
                    params.putSerializable("payTypes", payTypes);
                    params.putString("processId", getProcessId());
                    params.putString("payTypeId", selectedPayType.mPayTypeId);
                    EntryManager.getInstance().enterForResult("norlatix.counterChoosePayMethod",
                            PartnerChooseBankCardFragment.this, params, REQUEST_CODE_CHOOSE_PAY_TYPE);
                }
            }

            @Override
            protected void handleError(int errorCode, String errorMessage, Throwable ex) {
                super.handleError(errorCode, errorMessage, ex);
                WalletLogger.warn(tag, "getBankCardList--void--" + errorCode + ":" + errorMessage);
                dismissProgressDialog();
                markError(CounterResults.mapErrorCode(errorCode), errorMessage);
                showToast(errorMessage);
                finish();
            }
        };
        // The call uses the process id from startProcess, the caller's requestData and a fixed
        // true flag.
        RxUtils.executeCall(ServiceCache.getInstance(AutoPayApi.class)
                .listBankCards(getProcessId(), requestData, true), apiCallback);

    }

    /**
     * Entry point of the flow. initProcess is called with the returned id and type before
     * loadBankCardList, because that request and everything after it read getProcessId().
     */
    private void startProcess() {
        showProgressDialog(R.string.norlatix_handle_loading);
        ApiCallback<ProcessInfo> apiCallback = new ApiCallback<ProcessInfo>(getSession().getContext()) {
            @Override
            protected void handleSuccess(ProcessInfo data) {
                super.handleSuccess(data);
                WalletLogger.debug(tag, "startProcess--success");
                // 设置ProcessId
                initProcess(data.mProcessId, data.mProcessType);
                // 获取银行卡列表
                loadBankCardList();
            }

            @Override
            protected void handleError(int errorCode, String errorMessage, Throwable ex) {
                super.handleError(errorCode, errorMessage, ex);
                WalletLogger.warn(tag, "startProcess--void--" + errorCode + ":" + errorMessage);
                dismissProgressDialog();
                markError(CounterResults.mapErrorCode(errorCode), errorMessage);
                showToast(errorMessage);
                finish();
            }
        };
        PlatformApiUtil.startDefaultProcess(getSession(), "PARTNER_BANKCARD_CHOOSE",
                "", apiCallback);
    }

    /**
     * Stores whether binding needs the pay password under "needPayPass" for this process, then
     * opens the bind-card entry. An OK result carrying "bindId" continues in doActivityResult.
     */
    private void startBindCard() {
        String processId = getProcessId();
        boolean needPassword = PayTypeUtils.isBindCardPasswordRequired(payTypes);
        getSession().getMemoryStorage().put(processId, "needPayPass", needPassword);

        Bundle params = new Bundle();
        params.putString("processId", processId);
        EntryManager.getInstance().enterForResult("norlatix.bindCard",
                PartnerChooseBankCardFragment.this, params,
                REQUEST_CODE_BIND_CARD);
    }

    /**
     * Unlike the SMS and password screens, the CVV2 screen opens in a CommonActivity with no
     * arguments.
     */
    private void startCvv2Verify() {
        startFragmentForResult(AutoPayCvv2Fragment.class, null, REQUEST_CODE_CVV2, null,
                CommonActivity.class);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // The process is only started on a fresh creation; after recreation payTypes and
        // selectedPayType are restored through AutoSave and the pending result callbacks continue
        // the flow.
        if (savedInstanceState == null) {
            startProcess();
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        // The chooser returns the picked PayType under "payType". With BANKCARD the pick is used
        // as returned. With BINDCARD the chooser also returns a new "bindId", and the selection is
        // rebuilt from it. Any other mPayType value starts nothing and leaves the screen as it is.
        if (requestCode == REQUEST_CODE_CHOOSE_PAY_TYPE) {
            if (resultCode == RESULT_OK && data != null) {
                selectedPayType = (PayType) data.getSerializableExtra("payType");
                if (TextUtils.equals(selectedPayType.mPayType, "BANKCARD")) {
                    prepareAutoPay();
                } else if (TextUtils.equals(selectedPayType.mPayType, "BINDCARD")) {
                    String bindId = data.getStringExtra("bindId");
                    selectedPayType = new PayType(bindId);
                    prepareAutoPay();
                }
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_RETRY) {
            if (resultCode == RESULT_OK) {
                submitAutoPay(selectedPayType.getBankCardBindId());
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                prepareAutoPay();
            }
        } else if (requestCode == REQUEST_CODE_BIND_CARD) {
            // A successful binding yields only a bind id, so the selection is rebuilt from it
            // before verification.
            if (resultCode == RESULT_OK && data != null) {
                String bindId = data.getStringExtra("bindId");
                selectedPayType = new PayType(bindId);
                prepareAutoPay();
            } else {
                finish();
            }
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        // The three verification screens are handled the same way: OK restarts verification and
        // submission, and anything else ends the flow.
        if (requestCode == REQUEST_CODE_INPUT_PASSWORD || requestCode == REQUEST_CODE_SMS_VERIFY
                || requestCode == REQUEST_CODE_CVV2) {
            if (resultCode == RESULT_OK) {
                prepareAutoPay();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        // requestData is required. Without it the fragment fails at argument handling, before any
        // network call.
        requestData = args.getString("requestData");
        if (requestData == null) {
            throw new IllegalArgumentException("requestData is null");
        }
    }

    /**
     * The key is the selected card's bind id. Only onSuccess and onError end the flow. onMessage,
     * onConfirm and onTailNum each open a verification screen whose OK result goes back through
     * prepareAutoPay, so submission can repeat several times for one payment.
     */
    private void submitAutoPay(String key) {
        // 调用处理接口, 进入闪付逻辑
        ChooseCardPresenter chooseCardPresenter = new ChooseCardPresenter(getSession());
        chooseCardPresenter.chooseCard(getProcessId(), key, new ChooseCardPresenter.ChooseCardCallback() {
            @Override
            public void onSuccess(ChooseBankCardResponse data) {
                dismissProgressDialog();
                TrackingUtils.recordEvent("partnerAutoPay", "result", "success");
                // The caller receives errcode 0, errDesc "success" and the server's responseData.
                // setResult runs before any result page opens and before finish.
                Bundle resultData = new Bundle();
                resultData.putInt("errcode", 0);
                resultData.putString("errDesc", "success");
                resultData.putString("responseData", data.mResponseData);
                setResult(RESULT_OK, resultData);
                // Only when the response sets mShowResult is the result page opened. The fragment
                // finishes either way.
                if (data.mShowResult) {
                    showAutoPayResult(data);
                }
                PartnerChooseBankCardFragment.this.finish();
            }

            @Override
            public void onMessage(String message) {
                startPasswordVerify();
            }

            @Override
            public void onError(int errorCode, String message, Throwable ex) {
                dismissProgressDialog();
                markError(CounterResults.mapErrorCode(errorCode), message);
                showToast(message);
                finish();
            }

            @Override
            public void onConfirm() {
                startCvv2Verify();
            }

            @Override
            public void onTailNum(String tailNo) {
                trackProcessEvent(tailNo);
            }
        });

    }

    /**
     * The dialog cannot be cancelled, so the user must pick retry or quit. Retry restarts identity
     * verification with autoTrans false and the given auth2Verify, args and requestCode, which
     * lands back in doActivityResult. Quit runs cancelListener only when one was passed.
     */
    public void showErrorDialog(String errorMsg, String subMessage, final String processId,
                                final boolean auth2Verify, final Bundle args,
                                final int requestCode, final DialogInterface.OnClickListener cancelListener) {
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(errorMsg)
                .setMessage(subMessage)
                .setPositiveButton(getString(R.string.norlatix_retry_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VerifyIdentityUtils.startVerifyIdentity(PartnerChooseBankCardFragment.this, processId, false,
                                auth2Verify, args, requestCode);
                    }
                })
                .setNegativeButton(getString(R.string.norlatix_quit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Card type 2 maps to the credit label, 1 maps to the debit label, and any other value leaves
     * it empty. Bank name, that label and the tail number fill the summary string. The display
     * duration is read from session memory for this process. The request code -1 matches no branch
     * in doActivityResult, so nothing here reacts to the page closing.
     */
    private void showAutoPayResult(ChooseBankCardResponse data) {
        String cardTypeStr = "";
        if (2 == data.mCardType) {
            cardTypeStr = getString(R.string.norlatix_bank_card_type_credit);
        } else if (1 == data.mCardType) {
            cardTypeStr = getString(R.string.norlatix_bank_card_type_debit);
        }
        String summary = getString(R.string.norlatix_auto_pay_extra_summary,
                data.mBankName, cardTypeStr, data.mTailNum);
        long resultDuration = getSession().getMemoryStorage().getLong(getProcessId(), "resultDuration");
        EntryManager.getInstance().enterForResult("norlatix.counterResult", this,
                ResultBundles.buildResultBundle(getProcessId(), data.mTitle, summary, "", null, null, null, null, null, resultDuration), -1);
    }
}
