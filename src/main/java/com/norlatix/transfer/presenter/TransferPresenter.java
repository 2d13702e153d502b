/*
 * Drives a transfer from amount entry to the checkout page. onInit checks the recipient arguments
 * and builds the two-party display and the arrival-time options. submit checks the amount and the
 * isSetted flag, then either verifies identity under an existing process or starts a "TRANSFER"
 * process first. Successful verification creates the transfer; its result leads to loading pay
 * types and passing an order Bundle to showTransferInfo. handleResult resumes the flow after the
 * verify and pay screens, and clears the process after payment so the next submit opens a new one.
 */
package com.norlatix.transfer.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.Discount;
import com.norlatix.counter.checkout.PayTypeUtils;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.transfer.R;
import com.norlatix.transfer.TransferContract;
import com.norlatix.transfer.api.TransferApi;
import com.norlatix.transfer.model.TransferCreateResult;
import com.norlatix.wallet.api.PayTypeListTask;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.api.RealNameTask;
import com.norlatix.wallet.api.TextTriple;
import com.norlatix.wallet.identity.IdentityVerifier;
import com.norlatix.wallet.service.PlatformApiUtil;

import java.util.ArrayList;

public class TransferPresenter extends BasePresenter<TransferContract.TransferView> implements TransferContract.TransferPresenter {
    private static final String LOG_TAG = "Transfer_presenter";
    /**
     * Discount returned with the created transfer, later copied into the TradeOrder by
     * queryPayTypes.
     */
    private Discount discountInfo;
    /**
     * 请求实名验证
     */
    public static final int REQUEST_VERIFY = 1;
    /**
     * 请求收银台支付
     */
    public static final int REQUEST_PAY = 2;
    /**
     * processId and processType are set only through initProcess and cleared together by
     * clearProcess. hasProcessId looks at processId alone.
     */
    private String processId;
    private String processType;
    // 转账给他人 userId
    private String transferUserId;
    // 转账给他人 xiaomiId
    private String transferXiaomiId;
    // 转账给他人 用户名
    private String transferUserName;
    /**
     * Announcement text from createTransfer, copied into the checkout order.
     */
    private String announcement;
    // 自己的 用户名
    private String userName;
    // 自己的 头像url
    private String selfPhotoUrl;
    // 对方头像url
    private String photoUrl;
    // 转账金额
    private long amount = -1;
    // 是否已设置
    private boolean isSetted;
    // 转账说明
    private String transferNotice;
    /**
     * Id of the created transfer. It is set when createTransfer succeeds and passed to the
     * checkout arguments.
     */
    private String transferId;
    // 预计到账时间
    private int arrivalTime;
    /**
     * Options loaded from a resource array in onInit. After onInit, arrivalTime holds one of these
     * entries, the first one by default.
     */
    private int[] arrivalTimeValues;

    public TransferPresenter() {
        super(TransferContract.TransferView.class);
    }

    @Override
    public void loadData() {
        // Unlike submit, loadData goes straight to verification or process start without checking
        // the amount or isSetted.
        startIdentityOrProcess();
    }

    private void startTransfer() {
        WalletLogger.debug(LOG_TAG, "start transfer");
        // This presenter calls hideLoading before each request and showLoading inside every
        // callback.
        getView().hideLoading();
        String userId = getSession().getUserId();
        TransferApi service = ServiceCache.getInstance(TransferApi.class);
        // arrivalTime is multiplied by 60*60 before sending. For example, 24 is sent as 86400; the
        // int product stays in range only for values up to 596523.
        RxUtils.<TransferCreateResult>executeCall(
                service.createTransfer(processId, transferUserId, amount, true, arrivalTime * 60 * 60, userId),
                new ApiCallback<TransferCreateResult>(getContext()) {
                    @Override
                    public void handleSuccess(TransferCreateResult createResult) {
                        super.handleSuccess(createResult);
                        WalletLogger.debug(LOG_TAG, "transfer success");
                        getView().showLoading();
                        // The transfer id, announcement and discount are stored before
                        // queryPayTypes runs, because that method copies all three into the order.
                        transferId = createResult.mTransferId;
                        announcement = createResult.mAnnouncement;
                        discountInfo = createResult.mDiscountInfo;
                        queryPayTypes();
                    }

                    @Override
                    public void handleError(int errorCode, String errorDesc, Throwable throwable) {
                        super.handleError(errorCode, errorDesc, throwable);
                        WalletLogger.debug(LOG_TAG, "transfer failed, code: " + errorCode + ", msg: " + errorDesc, throwable);
                        switch (errorCode) {
                            // These codes are shown as an error tip with REQUEST_PAY as the code,
                            // every other code with its own.
                            case 1010001:
                            case 2000001:
                            case 2040003:
                            case 2040004:
                                getView().showLoading();
                                getView().showErrorTip(REQUEST_PAY, errorDesc);
                                break;

                            default:
                                getView().showLoading();
                                getView().showErrorTip(errorCode, errorDesc);
                                break;
                        }
                    }
                });
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        WalletLogger.debug(LOG_TAG, "handle result: code: " + requestCode + ", result: " + resultCode);
        // For REQUEST_VERIFY, RESULT_OK creates the transfer, RESULT_CANCELED does nothing, and
        // any other result code reruns identity verification with the same processId.
        switch (requestCode) {
            case REQUEST_VERIFY:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startTransfer();
                        break;

                    case Activity.RESULT_CANCELED:
                        break;

                    default:
                        getView().hideLoading();
                        new IdentityVerifier(getSession())
                                .verifyIdentity(processId, createIdentityCheckCallback());
                        break;
                }

                break;

            case REQUEST_PAY:
                // data.getExtras() is read without a null check, so a REQUEST_PAY result must come
                // back with an Intent.
                Bundle bundle = data.getExtras();
                getView().showPage(resultCode, bundle);
                // Clearing the process makes the next submit go through startProcess for a fresh
                // process instead of reusing this one.
                clearProcess();
                break;
        }
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        WalletLogger.debug(LOG_TAG, "init presenter");
        Bundle args = getArguments();
        // transferUserId, userName, transferUserName and the recipient identifier are required,
        // and an empty one throws IllegalArgumentException. The avatars, the isSetted flag and the
        // notice are optional.
        transferUserId = args.getString("transferUserId");
        if (TextUtils.isEmpty(transferUserId)) {
            throw new IllegalArgumentException("transferUserId is wrong");
        }
        userName = args.getString("userName");
        if (TextUtils.isEmpty(userName)) {
            throw new IllegalArgumentException("userName is wrong");
        }

        transferUserName = args.getString("transferUserName");
        getView().showSubtitle(transferUserName);
        if (TextUtils.isEmpty(transferUserName)) {
            throw new IllegalArgumentException("transferUserName is wrong");
        }

        selfPhotoUrl = args.getString("selfPhotoUrl");

        photoUrl = args.getString("photoUrl");

        transferXiaomiId = args.getString("transferXiaomiId");
        if (TextUtils.isEmpty(transferXiaomiId)) {
            throw new IllegalArgumentException("transferUserXiaomiId is wrong");
        }

        isSetted = args.getBoolean("isSetted");

        // The same isSetted flag also decides in submit whether the alert is shown instead of
        // starting the transfer.
        getView().setButtonEnabled(isSetted);

        transferNotice = args.getString("transferNotice");

        String processId = args.getString("processId");
        String processType = args.getString("processType");
        // A process passed in the arguments is adopted only when both id and type are non-empty.
        // Otherwise processId stays null and the first submit starts a new process.
        if (AppUtils.allNotEmpty(processId, processType)) {
            initProcess(processId, processType);
        }

        // The left entry is the current user (avatar in primary, name in secondary, session user
        // id in tertiary); the right entry is the recipient with the same layout.
        ArrayList<TextTriple> tripleList = new ArrayList<>();
        TextTriple left = new TextTriple();
        left.secondary = userName;
        left.primary = selfPhotoUrl;
        left.tertiary = getSession().getUserId();
        tripleList.add(left);

        TextTriple right = new TextTriple();
        // When the recipient's display name equals its identifier, a resource string is shown
        // instead of repeating the identifier.
        right.secondary = (TextUtils.equals(transferUserName, transferXiaomiId) ?
                getContext().getString(R.string.norlatix_mi_account) : transferUserName);
        right.primary = photoUrl;
        right.tertiary = transferXiaomiId;
        tripleList.add(right);
        getView().showContactList(tripleList);

        // The resource array must have at least one element, or reading index 0 throws
        // ArrayIndexOutOfBoundsException.
        arrivalTimeValues = getContext().getResources().getIntArray(R.array.norlatix_transfer_arrival_time_value);
        arrivalTime = arrivalTimeValues[0];
        getView().showOptions(arrivalTimeValues);
    }

    private void initProcess(String processId, String processType) {
        if (TextUtils.isEmpty(processId) || TextUtils.isEmpty(processType)) {
            throw new IllegalArgumentException("initProcess processId or processType is null");
        }
        this.processId = processId;
        this.processType = processType;
    }

    private void startProcess(String processName) {
        WalletLogger.debug(LOG_TAG, "start process");
        getView().hideLoading();
        // On success the new process is stored first, because verifyIdentity reads the processId
        // field. Any error shows the server's code and description as a tip.
        PlatformApiUtil.startDefaultProcess(getSession(), processName, "",
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo processInfo) {
                        super.handleSuccess(processInfo);
                        WalletLogger.debug(LOG_TAG, "handleSuccess");
                        getView().showLoading();
                        initProcess(processInfo.mProcessId, processInfo.mProcessType);
                        new IdentityVerifier(getSession())
                                .verifyIdentity(processId, createIdentityCheckCallback());
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                        WalletLogger.debug(LOG_TAG, "handleError errorCode : " + errorCode + " ; errorDesc : " + errorDesc, throwable);
                        getView().showLoading();
                        getView().showErrorTip(errorCode, errorDesc);
                    }
                });
    }

    /**
     * Each outcome calls showLoading first. Success creates the transfer, a partner failure shows
     * a confirm dialog, a failure shows a result page, and an error shows a tip.
     */
    private IdentityVerifier.VerifyCallback createIdentityCheckCallback() {
        return new IdentityVerifier.VerifyCallback() {
            @Override
            public void onSuccess(RealNameTask realNameTask) {
                getView().showLoading();
                startTransfer();
            }

            @Override
            public void onPartnerFailure(boolean isSuccess, boolean showResultPage, String title, String buttonPlatformText) {
                getView().showLoading();
                getView().showConfirmDialog(processId, isSuccess, showResultPage, title, buttonPlatformText);
            }

            @Override
            public void onFailure(String title, String desc) {
                getView().showLoading();
                getView().showResult(processId, title, desc);
            }

            @Override
            public void onError(int errorCode, String errorDesc, Throwable throwable) {
                WalletLogger.debug(LOG_TAG, "check identity failed, code: " + errorCode + ", msg: " + errorDesc, throwable);
                getView().showLoading();
                getView().showErrorTip(errorCode, errorDesc);
            }
        };
    }

    private boolean hasProcessId() {
        return !TextUtils.isEmpty(processId);
    }

    private void clearProcess() {
        processId = null;
        processType = null;
    }

    private void startIdentityOrProcess() {
        // An existing process is reused for verification; only when none is set is a new
        // "TRANSFER" process started.
        if (hasProcessId()) {
            getView().hideLoading();
            new IdentityVerifier(getSession())
                    .verifyIdentity(processId, createIdentityCheckCallback());
        } else {
            startProcess("TRANSFER");
        }
    }

    public void queryPayTypes() {
        WalletLogger.debug(LOG_TAG, "start get pay types");
        getView().hideLoading();
        PlatformApiUtil.loadFastDebitList(processId, processType, false, new ApiCallback<PayTypeListTask>(getContext()) {
            @Override
            protected void handleSuccess(PayTypeListTask payTypeListTask) {
                super.handleSuccess(payTypeListTask);
                WalletLogger.debug(LOG_TAG, "get pay type success");
                getView().showLoading();
                // Both values are stored in session memory under processId: the ordinal of the
                // bind-card type derived from the pay types, and the transfer notice.
                getSession().getMemoryStorage().put(processId, "bankCardLimit", PayTypeUtils.getBindCardType(payTypeListTask.mPayTypes).ordinal());
                getSession().getMemoryStorage().put(processId, "transferNotice", transferNotice);
                TradeOrder order = new TradeOrder();
                order.mAnnouncement = announcement;
                order.mDiscountInfo = discountInfo;
                order.mPayTypes = payTypeListTask.mPayTypes;
                // The order price is the same amount that was sent to createTransfer, in the units
                // given to setLastBrowseTime.
                order.mPrice = amount;
                Bundle args = new Bundle();
                args.putString("processId", processId);
                args.putSerializable("order", order);
                args.putString("transferId", transferId);
                args.putString("transferUserId", transferUserId);
                args.putString("transferUserName", transferUserName);
                getView().showTransferInfo(args);
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                super.handleError(errorCode, errorDesc, throwable);
                WalletLogger.debug(LOG_TAG, "get pay type failed, code: " + errorCode + ", msg: " + errorDesc, throwable);
                getView().showLoading();
                getView().showErrorTip(errorCode, errorDesc);
            }
        });
    }

    @Override
    public void setLastBrowseTime(long lastBrowseTime) {
        // The argument becomes the transfer amount. The field starts at -1 until this is called.
        amount = lastBrowseTime;
    }

    @Override
    public void submit() {
        // A zero or negative amount, including the initial -1, only shows a notice title. With a
        // positive amount and isSetted false, an alert with the notice and recipient name appears
        // instead of proceeding.
        if (amount <= 0) {
            getView().showTitle(getContext().getString(R.string.norlatix_transfer_amount_notice));
        } else {
            if (!(isSetted)) {
                getView().showAlert(transferNotice, transferUserName);
            } else {
                startIdentityOrProcess();
            }
        }

    }

    @Override
    public void setTransferType(int typeId) {
        // An index outside the options keeps the previous arrivalTime. For example, with three
        // options, typeId 3 or -1 is ignored.
        if (typeId > -1 && typeId < arrivalTimeValues.length) {
            arrivalTime = arrivalTimeValues[typeId];
        }
    }
}
