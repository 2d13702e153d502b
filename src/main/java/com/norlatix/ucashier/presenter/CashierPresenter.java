/*
 * Runs the payment flow of a cashier screen. On first init it creates the trade through
 * NfcPayTypeAdapter, then either pays at once or shows the cashier so the user can choose a pay
 * type. setCashierInfo turns the chosen pay type and selection into a PayTradeAdapter request. On
 * success the named channel is looked up and paid with payAction. Results come back through
 * payAction, onActivityResult, a cached result or a trade query on resume, and are all funnelled
 * into returnResult. That method shows the result on the view or, with no view attached, caches it
 * and sends it as a local broadcast on ACTION_PAY.
 */
package com.norlatix.ucashier.presenter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norlatix.channel.ChannelManager;
import com.norlatix.channel.Function;
import com.norlatix.channel.IChannel;
import com.norlatix.channel.IPayAction;
import com.norlatix.channel.IProcessableChannel;
import com.norlatix.channel.IQuery;
import com.norlatix.channel.PayResultCache;
import com.norlatix.sdk.DefaultAccountProvider;
import com.norlatix.sdk.INorlatixAccountProvider;
import com.norlatix.sdk.common.base.IView;
import com.norlatix.sdk.common.base.Presenter;
import com.norlatix.sdk.common.base.TaskManager;
import com.norlatix.sdk.common.data.PermissionUtils;
import com.norlatix.sdk.common.decorator.AutoSave;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.TaskListener;
import com.norlatix.ucashier.UCashier;
import com.norlatix.ucashier.adapter.NfcPayTypeAdapter;
import com.norlatix.ucashier.adapter.PayTradeAdapter;
import com.norlatix.ucashier.adapter.QueryTradeAdapter;
import com.norlatix.ucashier.data.BankInstallment;
import com.norlatix.ucashier.data.CardListInfo;
import com.norlatix.ucashier.data.Coupon;
import com.norlatix.ucashier.data.InstallmentPay;
import com.norlatix.ucashier.data.IntPair;
import com.norlatix.ucashier.data.Order;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.task.CreateTradeTask;
import com.norlatix.ucashier.task.PayTradeTask;

public class CashierPresenter extends Presenter<CashierContract.CashierView>
        implements CashierContract.CashierPresenter, AutoSave {

    private static final String TAG = "UCashier_Presenter";

    /**
     * Local broadcast action used both to send a result when no view is attached and to receive it
     * again in resultReceiver.
     */
    private static final String ACTION_PAY = "com.norlatix.ucashier.pay";

    /**
     * Shared by every adapter this presenter starts: trade creation, pay and trade query.
     */
    private final TaskManager taskManager;

    /**
     * Set from the trade-creation result; onInit's restore branch treats a null order as a trade
     * not yet created and starts creation again.
     */
    @AutoSavable
    private Order order;
    @AutoSavable
    private PayType payMethod;
    @AutoSavable
    private IntPair selection;
    /**
     * Only the name is kept, not the channel object; onInit's restore branch looks the channel up
     * again in ChannelManager and reattaches payAction to it.
     */
    @AutoSavable
    private String channelName;
    private IChannel channel;

    /**
     * Taken from the pay task result; onResume queries it when the channel implements IQuery and
     * no cached result exists.
     */
    @AutoSavable
    private String tradeQueryUrl;

    /**
     * Stays 0 until selectCard sets it, and moveToFront only acts when it is greater than 0.
     */
    private int taskId;

    /**
     * Handles trade creation; it drives progress slot 0 and decides between paying directly and
     * showing the cashier.
     */
    private final TaskListener<CreateTradeTask.CreateTradeResult> createOrderCallback =
            new TaskListener<CreateTradeTask.CreateTradeResult>() {
                @Override
                public void onStart() {
                    CommonLog.d(TAG, "create trade start");
                    getView().handleProgress(0, true);
                }

                @Override
                public void onSuccess(CreateTradeTask.CreateTradeResult result) {
                    order = result.tradeInfo;

                    // The theme is set before any cashier view is shown, so the view can use it.
                    ThemeHolder.setTheme(order.getThemeInfo());

                    int count = order.getPayTypeCount();

                    CommonLog.d(TAG, "create order success, typeCount = " + count);

                    // Zero pay types ends the flow at once with code 1; exactly one pays straight
                    // away without showing the cashier unless an installment term must be chosen
                    // first, and progress stays on until the pay task finishes.
                    if (count == 0) {
                        returnResult(1, "no valid pay method", null);
                        getView().handleProgress(0, false);
                    } else if (count == 1) {
                        // only one pay type available: pay with it directly
                        if (order.getPayTypes() == null
                                || order.getPayTypes().size() == 0) {
                            // When the main pay type list is null or empty, the single counted
                            // type is taken from the "more" list instead.
                            payMethod = order.getMorePayTypes().get(0);
                        } else {
                            payMethod = order.getPayTypes().get(0);
                        }
                        // The current selection is passed again; it is null on a first run, which
                        // the installment branches reject, so the cashier is shown for a choice.
                        if (payMethod instanceof InstallmentPay && selection == null) {
                            getView().handleProgress(0, false);
                            getView().showCashier(order);
                        } else {
                            setCashierInfo(selection);
                        }
                    } else {
                        getView().handleProgress(0, false);
                        getView().showCashier(order);
                    }

                }

                @Override
                public void onFailure(String desc, int errCode, CreateTradeTask.CreateTradeResult result) {
                    getView().handleProgress(0, false);
                    Utils.showToast(getContext(), desc);

                    // A failed creation ends the flow with code 1 and an empty result string,
                    // after the toast.
                    returnResult(1, desc, "");
                    CommonLog.d(TAG, "create order failed, code: " + errCode + ", msg: " + desc);
                }

                @Override
                public void onFinish() {
                }
            };

    /**
     * Handles pay-trade creation, with progress slot 1 turned on in onStart and off in onFinish.
     */
    private final TaskListener<PayTradeTask.PayTradeResult> createPayCallback =
            new TaskListener<PayTradeTask.PayTradeResult>() {
                @Override
                public void onStart() {
                    CommonLog.d(TAG, "create pay start");
                    getView().handleProgress(1, true);
                }

                @Override
                public void onFinish() {
                    getView().handleProgress(1, false);
                }

                @Override
                public void onSuccess(PayTradeTask.PayTradeResult result) {
                    // The name is stored before the null check, so it is kept even when no channel
                    // is registered under it.
                    channelName = result.payName;
                    channel = ChannelManager.get().getChannel(result.payName);

                    if (channel == null) {
                        CommonLog.d(TAG, "trade create success but channel is null for name: "
                                + payMethod.payName);
                        return;
                    }

                    Bundle args = new Bundle();
                    try {
                        // Extras from the "extra" argument bundle are copied into the channel
                        // arguments; any exception here is only logged and the pay still goes
                        // ahead without them.
                        Bundle extra = getArguments().getBundle("extra");
                        if (extra != null) {
                            args.putAll(extra);
                        }
                    } catch (Exception e) {
                        CommonLog.d(TAG, "argument get extra failed", e);
                    }

                    // Stored for a later query in onResume and also passed to the channel under
                    // "tradeQueryUrl".
                    tradeQueryUrl = result.tradeQueryUrl;

                    args.putString("tradeQueryUrl", result.tradeQueryUrl);

                    channel.pay(result.payInfo, payAction, args);
                    CommonLog.d(TAG, "do pay success, start open " + channel.getClass().getSimpleName());
                }

                @Override
                public void onFailure(String desc, int errCode, PayTradeTask.PayTradeResult result) {
                    CommonLog.d(TAG, "create pay failed, code : " + errCode + "; desc : " + desc);
                    getView().showToast(desc);
                }
            };

    /**
     * Callback handed to the channel: onResult brings the task back to the front before mapping
     * the code through handlePayResult.
     */
    private final IPayAction payAction = new IPayAction() {
        @Override
        public void onResult(int errCode, String desc, String result) {
            CommonLog.d(TAG, "action result code : " + errCode + "; msg : " + desc);
            moveToFront();
            handlePayResult(errCode, desc, result);
        }

        @Override
        public void start(Function<Fragment> runnable) {
            CommonLog.d(TAG, "action start");
            getView().start(runnable);
        }

        @Override
        public INorlatixAccountProvider getExtra() {
            // Falls back to a DefaultAccountProvider when no provider is registered on UCashier.
            INorlatixAccountProvider provider = UCashier.get().getAccountProvider();
            return provider == null ? new DefaultAccountProvider(getContext()) : provider;
        }
    };

    /**
     * Turns an ACTION_PAY broadcast back into returnResult; a missing "code" extra becomes -1.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            returnResult(
                    intent.getIntExtra("code", -1),
                    intent.getStringExtra("message"),
                    intent.getStringExtra("result")
            );
        }
    };

    public CashierPresenter(TaskManager taskManager) {
        super(CashierContract.CashierView.class);
        this.taskManager = taskManager;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        CommonLog.d(TAG, "init UCashier, " + this + (savedInstanceState == null));

        // On first creation the trade is built from the "order" and "userId" arguments, and the
        // receiver is not registered on this path.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            createOrder(args.getString("order"), args.getString("userId"));
        } else {
            // On recreation the receiver is registered so that a result broadcast while no view
            // was attached reaches this presenter.
            registerResultReceiver();

            if (!TextUtils.isEmpty(channelName)) {
                channel = ChannelManager.get().getChannel(channelName);
                if (channel != null) {
                    channel.setPayAction(payAction);
                }
            }

            // A restored state without an order means creation never succeeded, so progress is
            // cleared and creation runs again.
            if (order == null) {
                getView().handleProgress(0, false);
                createOrder(getArguments().getString("order"), getArguments().getString("userId"));
            } else {
                ThemeHolder.setTheme(order.getThemeInfo());
                getView().showCashier(order);
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        CommonLog.d(TAG, "release");
        // Unregistering is wrapped in try/catch so that a failure there is only logged and the
        // channel is still released.
        unregisterResultReceiver();
        if (channel != null) {
            channel.release();
        }
    }

    @Override
    protected void onResume(IView view) {
        super.onResume(view);
        if (channel != null) {

            // A result cached under the channel's key for this trade takes priority. Failing that,
            // an IQuery channel is asked by URL. Otherwise nothing is reported.
            String cacheKey = channel.getResultCacheKey(order.getTradeId());
            if (!TextUtils.isEmpty(cacheKey) && PayResultCache.getCacheResult(cacheKey) != null) {

                Bundle result = PayResultCache.getCacheResult(cacheKey);
                CommonLog.d(TAG, "handle cache result");
                returnResult(
                        result.getInt("errcode"),
                        result.getString("errDesc"),
                        result.getString("result")
                );

                // The cached entry is removed after use so a later resume does not report it a
                // second time.
                PayResultCache.removeCacheResult(cacheKey);
            } else if (channel instanceof IQuery) {
                queryResult(tradeQueryUrl);
            } else {
                CommonLog.d(TAG, "cacheKey is empty: " + TextUtils.isEmpty(cacheKey) + ", maybe wx not installed");
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void moveToFront() {
        CommonLog.d(TAG, "moveTaskToFront");

        try {
            // The task is moved only when REORDER_TASKS is granted and selectCard supplied a
            // positive id.
            if (PermissionUtils.hasPermissions(getContext(), "android.permission.REORDER_TASKS")
                    && taskId > 0) {
                ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(taskId, 1);
                CommonLog.d(TAG, "move to front success");
            } else {
                CommonLog.d(TAG, "no permission to move front ");
            }
        } catch (Exception e) {
            // Any failure is only logged, so handlePayResult still runs after moveToFront.
            CommonLog.d(TAG, "move task to front failed", e);
        }
    }

    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resultReceiver, filter);
    }

    private void unregisterResultReceiver() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            CommonLog.d(TAG, "unregister broad cast failed", e);
        }
    }

    @Override
    public String[] getBindIds() {
        // Only the NORLATIX_NFC and UNION_PAY pay types need the pay permission list; every other
        // type returns null.
        if (TextUtils.equals(payMethod.payName, "NORLATIX_NFC")
                || TextUtils.equals(payMethod.payName, "UNION_PAY")) {
            return PermissionUtils.getPayPermissionList();
        }
        return null;
    }

    @Override
    public Order getCashierData() {
        return order;
    }

    /**
     * Has two routes: with a view the result is shown, and without one it is cached for onResume
     * and broadcast.
     */
    private void returnResult(int errCode, String desc, String result) {
        CommonLog.d(TAG, "return result, code: " + errCode + ", msg: " + desc);

        if (getView() == null) {
            CommonLog.d(TAG, "return result view is null channel is null: " + (channel == null));

            // no view attached: cache the result and hand it over by broadcast
            if (channel != null) {
                // The cache key is the one onResume reads, so a later resume with a view can
                // report the result.
                PayResultCache.cacheResult(channel.getResultCacheKey(order.getTradeId()),
                        errCode, desc, result);
            }

            sendResultBroadcast(errCode, desc, result);
        } else {

            // Code 2 (channel code 1 as mapped by handlePayResult) is shown as a message only with
            // no order or a single pay type. With several types it is only toasted, and the
            // cashier stays open.
            if (errCode != 2) {

                getView().showMessage(errCode, desc, result);

            } else {
                if (order == null || order.getPayTypeCount() == 1) {

                    getView().showMessage(errCode, desc, result);

                } else {

                    Utils.showToast(getContext(), desc);

                }
            }
        }
    }

    private void sendResultBroadcast(int errCode, String desc, String result) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PAY);
        intent.putExtra("code", errCode);
        intent.putExtra("message", desc);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Starts trade creation; its outcome arrives in createOrderCallback.
     */
    private void createOrder(String orderInfo, String userId) {
        new NfcPayTypeAdapter(getContext(),
                orderInfo,
                userId,
                true,
                taskManager,
                createOrderCallback).start();
    }

    /**
     * Builds pay parameters for the chosen type and starts PayTradeAdapter. For example, a
     * credit-card installment selection (1, 2) uses the bank at index 1 and that bank's third term
     * number. It returns without paying when an installment type lacks the selection it needs.
     */
    @Override
    public void setCashierInfo(IntPair selection) {
        CommonLog.d(TAG, "doPay...");
        this.selection = selection;
        String bindId = null, couponId = null, creditCardBank = "";
        // Types that are neither wallet nor installment send null bind and coupon ids, zero
        // installment counts and an empty bank.
        int xiaomiFq = 0, alipayFq = 0, creditCardBankFq = 0;

        if (payMethod.isNorlatix()) {
            if (selection != null) {
                CommonLog.d(TAG, "Wallet type outer : "
                        + selection.first + " ; inner : " + selection.second);
            }
            // A wallet type must be a CardListInfo; with no default card both bindId and couponId
            // stay null.
            WalletCard card = ((CardListInfo) payMethod).getDefaultCard();

            if (card != null) {
                bindId = card.getBindId();
                Coupon coupon = card.getSelectedCoupon();
                couponId = coupon == null ? null : coupon.getCouponId();
            }
        } else if (payMethod instanceof InstallmentPay) {
            InstallmentPay installment = (InstallmentPay) payMethod;
            if (payMethod.isNorlatixCreditCardFq()) {

                // Credit-card installment needs both indices non-negative: first picks the bank,
                // second picks the term.
                if (selection == null || selection.first < 0 || selection.second < 0) {
                    CommonLog.d(TAG, "credit card installment, need select installment-num");
                    return;
                }

                BankInstallment bankInstallment = installment.getInstallments().get(selection.first);
                creditCardBank = bankInstallment.getPayBank();
                creditCardBankFq = bankInstallment.getTermNumList().get(selection.second);
                CommonLog.d(TAG, "credit card installment type outer : "
                        + selection.first + " ; inner : " + selection.second);
            } else {

                if (selection == null) {
                    CommonLog.d(TAG, "huabei/xiaomi installment, need select installment-num");
                    return;
                }

                CommonLog.d(TAG, payMethod.payName + " outer : "
                        + selection.first + " ; inner : " + selection.second);
                // Only selection.first is used here, as an index into the single term list; the
                // term found goes to alipayFq or xiaomiFq depending on the type.
                int installmentNum = installment.getInstallmentInfo().getTermNumList().get(selection.first);
                if (payMethod.isAlipayFq()) {
                    alipayFq = installmentNum;
                } else if (payMethod.isXiaomiFq()) {
                    xiaomiFq = installmentNum;
                }
            }
        }

        new PayTradeAdapter(getContext(),
                taskManager,
                payMethod.payType,
                order.getTradeId(),
                order.getDeviceId(),
                bindId,
                couponId,
                payMethod.chargeType,
                alipayFq,
                xiaomiFq,
                creditCardBankFq,
                creditCardBank,
                createPayCallback).start();
    }

    /**
     * The given id is stored as the task id that moveToFront later brings to the front.
     */
    @Override
    public void selectCard(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void setPayList(PayType payMethod) {
        this.payMethod = payMethod;
        // Requires a non-null order; the view receives the total fee and the amount after
        // discount.
        getView().updateProgress(order.getTotalFee(), getPayAmount());
    }

    /**
     * Returns -1 when the order or method is missing; otherwise it subtracts a positive discount
     * and floors at 0. For example, total 1000 with coupon 300 gives 700, while coupon 1500 gives
     * 0. A zero or negative discount leaves the total unchanged.
     */
    @Override
    public long getPayAmount() {

        if (order == null || payMethod == null) {
            return -1;
        }

        long amount = order.getTotalFee();

        // wallet pay uses the selected coupon of the default card as discount
        long discount = payMethod.isNorlatix() ?
                (((CardListInfo) payMethod).getDefaultCard() == null ?
                        0L : ((CardListInfo) payMethod).getDefaultCard().getSelectedCoupon() == null ?
                        0L : ((CardListInfo) payMethod).getDefaultCard().getSelectedCoupon().getCouponAmount()) :
                payMethod.getDiscountAmount();

        if (discount > 0) {
            amount -= discount;
        }

        return Math.max(0, amount);
    }

    /**
     * A queried result goes through the same code mapping as a direct channel result.
     */
    private void queryResult(String url) {
        QueryTradeAdapter adapter = new QueryTradeAdapter(getContext(), taskManager);
        adapter.queryTradeResult(url, new QueryTradeAdapter.ResultListener() {
            @Override
            public void onResult(int code, String desc, String originResult) {
                CommonLog.d(TAG, "query result complete, code: " + code
                        + ", message: " + desc + ", result: " + originResult);
                handlePayResult(code, desc, originResult);
            }
        });
    }

    public void handlePayResult(int errCode, String desc, String result) {
        CommonLog.d(TAG, "onResult result code : " + errCode + "; msg : " + desc);

        // channel code 1 is reported as result code 2
        if (errCode == 1) {
            returnResult(2, desc, result);
        } else {
            returnResult(errCode, desc, result);
        }
    }

    /**
     * Activity results go only to channels implementing IProcessableChannel and are ignored by
     * others; with no channel at all, the flow ends with code 3.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        CommonLog.d(TAG, "handle activity result req : " + req + "; res : " + res);

        if (channel != null) {
            if (channel instanceof IProcessableChannel) {
                ((IProcessableChannel) channel).handleActivityResult(req, res, data);
            }
        } else {
            CommonLog.d(TAG, "pay result is unknown：PayModel is null");
            returnResult(3, "pay result is unknown：PayModel is null", null);
        }
    }
}
