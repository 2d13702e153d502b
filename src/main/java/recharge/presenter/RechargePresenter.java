/*
 * Runs a recharge from start to checkout: onInit opens a server process, then loads the allowed
 * pay types and the per-payment limit. When the user goes on, the view calls recheckIdentity, and
 * a passed identity check creates the charge order and hands a TradeOrder to the checkout screen
 * through navigateToCounter. Each step shows and hides its own progress code and reports failure
 * with the matching error code, and retryLoad repeats whichever loading step has no result. The
 * process id, type and pay types must be loaded before the identity check or order creation use
 * them.
 */
package recharge.presenter;

import static recharge.contract.RechargeContract.ERROR_CREATE;
import static recharge.contract.RechargeContract.ERROR_IDENTITY;
import static recharge.contract.RechargeContract.ERROR_PAY_TYPE;
import static recharge.contract.RechargeContract.ERROR_PROCESS;
import static recharge.contract.RechargeContract.PROGRESS_CREATE;
import static recharge.contract.RechargeContract.PROGRESS_IDENTITY;
import static recharge.contract.RechargeContract.PROGRESS_PAY_TYPE;
import static recharge.contract.RechargeContract.PROGRESS_PROCESS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.PayTypeUtils;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.api.PayTypeListTask;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.api.RealNameTask;
import com.norlatix.wallet.identity.IdentityVerifier;
import com.norlatix.wallet.service.PlatformApiUtil;
import recharge.api.RechargeApi;
import recharge.contract.RechargeContract.RechargePresenterContract;
import recharge.contract.RechargeContract.RechargeView;
import recharge.model.RechargeCreateResult;
import retrofit2.Call;

import java.util.ArrayList;

/**
 * A presenter which implements {@link RechargePresenterContract}.
 */
public class RechargePresenter extends BasePresenter<RechargeView> implements
        RechargePresenterContract, AutoSaveMarkers {
    private static final String TAG = "Recharge_Presenter";

    /**
     * handleResult acts only on REQUEST_CODE_VERIFY.
     */
    public static final int REQUEST_CODE_VERIFY = 1;
    public static final int REQUEST_CODE_RETRY = 2;

    /**
     * Process type passed to startDefaultProcess to open a recharge process.
     */
    private static final String RECHARGE_TYPE = "RECHARGE";

    /**
     * The amount is the only field marked for saving; the others are refilled because onInit
     * always calls startProcess.
     */
    @AutoSave
    private long mAmount;
    private String mProcessId;
    private String mProcessType;
    /**
     * Per-payment limit from the pay type reply; it stays 0 until loadPayTypes succeeds.
     */
    private long mOnceLimit;
    /**
     * Null means the pay types are not loaded yet; retryLoad and startRecharge both depend on it.
     */
    private ArrayList<PayType> mPayTypes;

    public RechargePresenter() {
        super(RechargeView.class);
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);

        WalletLogger.debug(TAG, "init presenter, bundle is null: " + (savedState == null));
        // Runs on every init, including after recreation, so a restored screen reloads its process
        // from the server.
        startProcess();
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);

        WalletLogger.debug(TAG, "handle result, code: " + requestCode + " result； " + resultCode);

        // A cancelled verification is ignored; RESULT_OK goes straight to order creation, and any
        // other result runs the identity check again.
        if (requestCode == REQUEST_CODE_VERIFY && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                startRecharge();
            } else {
                getView().handleProgress(PROGRESS_IDENTITY, true);
                checkIdentity(mProcessId);
            }
        }
    }

    @Override
    public long getOnceLimit() {
        return mOnceLimit;
    }

    @Override
    public long getAmount() {
        return mAmount;
    }

    @Override
    public void setAmount(long amount) {
        mAmount = amount;
    }

    @Override
    public void retryLoad() {
        // Retries the earliest step that has no result: with no process id the whole chain
        // restarts, since a successful startProcess also loads pay types; with an id but no pay
        // types, only the pay types are fetched.
        if (mProcessId == null) {
            startProcess();
        } else if (mPayTypes == null) {
            loadPayTypes();
        }
    }

    /**
     * 实名认证
     */
    @Override
    public void recheckIdentity() {
        checkIdentity(mProcessId);
    }

    /**
     * Four outcomes: a pass goes on to order creation, a partner failure asks the view to collect
     * extra verification using the password and SMS flags, a plain failure shows its code and
     * message, and a transport error goes to handleError.
     */
    private void checkIdentity(String processId) {
        WalletLogger.debug(TAG, "check identity");

        getView().handleProgress(PROGRESS_IDENTITY, true);

        IdentityVerifier verifier = new IdentityVerifier(getSession());
        verifier.verifyIdentity(processId, new IdentityVerifier.VerifyCallback() {
            @Override
            public void onSuccess(RealNameTask task) {
                WalletLogger.debug(TAG, "check identity success");
                // Each branch hides the identity progress before acting.
                getView().handleProgress(PROGRESS_IDENTITY, false);
                startRecharge();
            }

            @Override
            public void onPartnerFailure(boolean needCheckPassword, boolean needSms, String realName,
                                         String idCard) {
                WalletLogger.debug(TAG, "check identity: need verify");

                getView().handleProgress(PROGRESS_IDENTITY, false);


                // Uses the mProcessId field, not the processId argument; every caller shown passes
                // mProcessId, so the two match.
                getView().showNeedVerify(mProcessId, needCheckPassword, needSms, realName, idCard);
            }

            @Override
            public void onFailure(String code, String message) {
                WalletLogger.debug(TAG, "verify identity failed, msg: " + message);

                getView().handleProgress(PROGRESS_IDENTITY, false);
                getView().showIdentityFailure(mProcessId, code, message);
            }

            @Override
            public void onError(int errorCode, String errMsg, Throwable catchedException) {
                WalletLogger.debug(TAG, "check identity, code: " + errorCode + ", msg: " + errMsg,
                        catchedException);

                getView().handleProgress(PROGRESS_IDENTITY, false);
                getView().handleError(ERROR_IDENTITY, errMsg, catchedException);
            }
        });
    }

    /**
     * 获取流程信息
     */
    private void startProcess() {
        WalletLogger.debug(TAG, "start process");

        getView().handleProgress(PROGRESS_PROCESS, true);
        PlatformApiUtil.startDefaultProcess(getSession(), RECHARGE_TYPE, "",
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo processInfo) {
                        super.handleSuccess(processInfo);

                        WalletLogger.debug(TAG, "handleSuccess");

                        getView().handleProgress(PROGRESS_PROCESS, false);
                        // initProcess throws on an empty id or type, so loadPayTypes is never
                        // reached with an incomplete process.
                        initProcess(processInfo.mProcessId, processInfo.mProcessType);
                        loadPayTypes();
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable e) {
                        WalletLogger.debug(TAG, "handleError errorCode : " + code + " ; errorDesc : " +
                                message, e);
                        getView().handleProgress(PROGRESS_PROCESS, false);
                        getView().handleError(ERROR_PROCESS, message, e);
                    }
                });
    }

    /**
     * 获取当前支持的付款方式
     */
    private void loadPayTypes() {
        WalletLogger.debug(TAG, "start get payType");

        getView().handleProgress(PROGRESS_PAY_TYPE, true);
        // Uses the fields set by initProcess, so it must run after a process has started.
        PlatformApiUtil.loadFastDebitList(mProcessId, mProcessType,
                false, new ApiCallback<PayTypeListTask>(getContext()) {
                    @Override
                    protected void handleSuccess(PayTypeListTask data) {
                        super.handleSuccess(data);

                        WalletLogger.debug(TAG, "get payType success");

                        getView().handleProgress(PROGRESS_PAY_TYPE, false);
                        mPayTypes = data.mPayTypes;
                        // The limit and the hint come from the same reply as the pay types, so all
                        // three update together.
                        mOnceLimit = data.mRechargeOnceLimit;
                        String limitHint = data.mRechargeLimitHint;

                        getView().showPayLimitHint(limitHint);
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable error) {
                        super.handleError(errorCode, errorDesc, error);

                        WalletLogger.debug(TAG, "get pay type failed, errorCode: " + errorCode +
                                ", errMsg: " + errorDesc, error);
                        getView().handleProgress(PROGRESS_PAY_TYPE, false);
                        getView().handleError(ERROR_PAY_TYPE, errorDesc, error);
                    }
                });
    }

    private void initProcess(String processId, String processType) {
        // Both values must be non-empty; TextUtils.isEmpty treats null and an empty string alike.
        if (TextUtils.isEmpty(processId) || TextUtils.isEmpty(processType)) {
            throw new IllegalArgumentException("initProcess processId or processType is null");
        }

        mProcessId = processId;
        mProcessType = processType;
    }

    /**
     * 创建收银台
     */
    private void startRecharge() {
        WalletLogger.debug(TAG, "start recharge");

        // The order uses the current process id and the amount last given to setAmount.
        Call<RechargeCreateResult> call =
                ServiceCache.getInstance(RechargeApi.class).createCharge(mProcessId, mAmount);
        RxUtils.executeCall(call, new ApiCallback<RechargeCreateResult>(getContext()) {
            @Override
            protected void handleSuccess(RechargeCreateResult data) {
                super.handleSuccess(data);

                WalletLogger.debug(TAG, "createRecharge handleSuccess called!");

                getView().handleProgress(PROGRESS_CREATE, false);

                //缓存银行卡绑卡模式
                getSession().getStorage().put(mProcessId, "bankCardLimit",
                        PayTypeUtils.getBindCardType(mPayTypes).ordinal());

                // Combines the server's announcement and discount with the locally loaded pay
                // types and amount, and passes the result as a Serializable in the Bundle next to
                // the process id.
                TradeOrder order = new TradeOrder();
                order.mAnnouncement = data.mAnnouncement;
                order.mPayTypes = mPayTypes;
                order.mPrice = mAmount;
                order.mDiscountInfo = data.mDiscountInfo;

                Bundle args = new Bundle();
                args.putString("processId", mProcessId);
                args.putSerializable("order", order);

                getView().navigateToCounter(args);
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable error) {
                super.handleError(errorCode, errorDesc, error);

                WalletLogger.error(TAG, "createRecharge handleError called." + "code:" +
                        errorCode + ", desc:" + errorDesc, error);

                getView().handleProgress(PROGRESS_CREATE, false);
                getView().handleError(ERROR_CREATE, errorDesc, error);
            }
        });
    }
}
