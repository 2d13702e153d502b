/*
 * Collects one payment's choices and turns them into the request parameters of a PayTradeTask. The
 * choices are pay type, trade, device, bound card, coupon, account type, and instalment counts for
 * three providers. The base class drives the run, and onPrepareParameters supplies the parameters.
 * The listener receives onStart from preparePreTask and onFinish from shouldRunPostTask, while the
 * outcome goes through onSuccess or handleError. Every listener call is skipped when no listener
 * was given.
 */
package com.norlatix.ucashier.adapter;

import android.content.Context;

import com.norlatix.sdk.common.base.TaskManager;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.ucashier.TaskListener;
import com.norlatix.ucashier.task.PayTradeTask;

/**
 * 支付信息适配器
 */
public class PayTradeAdapter extends UcashierTaskAdapter<PayTradeTask, Void, PayTradeTask.PayTradeResult> {

    /**
     * 支付类型
     */
    private int payType;

    /**
     * 交易id
     */
    private String tradeId;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 已绑定卡id
     */
    private String bindId;

    /**
     * 优惠券id
     */
    private String couponId;

    /**
     * 支付账号类型
     */
    private int chargeType;

    /**
     * 支付宝分期期数
     */
    private int alipayFqNum;

    /**
     * 小米分期期数
     */
    private int xiaomiFqNum;

    /**
     * 信用卡分期期数
     */
    private int creditCardFqNum;

    /**
     * 信用卡银行
     */
    private String creditCardBank;

    /**
     * 回调函数
     */
    private TaskListener<PayTradeTask.PayTradeResult> callback;

    /**
     * Nothing is checked here; every value, including null strings and zero counts, is stored and
     * later added to the parameters as given.
     */
    public PayTradeAdapter(Context context,
                           TaskManager manager,
                           int payType,
                           String tradeId,
                           String deviceId,
                           String bindId,
                           String couponId,
                           int chargeType,
                           int alipayFqNum,
                           int xiaomiFqNum,
                           int creditCardFqNum,
                           String creditCardBank,
                           TaskListener<PayTradeTask.PayTradeResult> callback) {
        super(context, manager, new PayTradeTask(context));
        this.tradeId = tradeId;
        this.deviceId = deviceId;
        this.callback = callback;
        this.payType = payType;
        this.bindId = bindId;
        this.couponId = couponId;
        this.chargeType = chargeType;
        this.alipayFqNum = alipayFqNum;
        this.xiaomiFqNum = xiaomiFqNum;
        this.creditCardFqNum = creditCardFqNum;
        this.creditCardBank = creditCardBank;
    }

    /**
     * Builds a new parameter set on each call; the keys are the request field names, so renaming
     * one changes what the request carries.
     */
    @Override
    protected SortedParameter onPrepareParameters() {
        SortedParameter mParams = new SortedParameter();
        mParams.add("tradeId", tradeId);
        mParams.add("payType", payType);
        mParams.add("deviceId", deviceId);
        mParams.add("bindId", bindId);
        mParams.add("couponId", couponId);
        mParams.add("chargeType", chargeType);
        mParams.add("alipayFqNum", alipayFqNum);
        mParams.add("xiaomiFqNum", xiaomiFqNum);
        mParams.add("creditCardFqNum", creditCardFqNum);
        mParams.add("creditCardBank", creditCardBank);
        return mParams;
    }

    @Override
    protected void preparePreTask() {
        // Base-class pre-task setup runs before the listener hears onStart.
        super.preparePreTask();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onSuccess(PayTradeTask.PayTradeResult result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    protected void handleError(String message, int errorCode, PayTradeTask.PayTradeResult result) {
        if (callback != null) {
            callback.onFailure(message, errorCode, result);
        }
    }

    /**
     * onFinish is sent here rather than in the result handlers, so success and error share one
     * closing call; the return value is left to the base class.
     */
    @Override
    protected boolean shouldRunPostTask() {
        if (callback != null) {
            callback.onFinish();
        }

        return super.shouldRunPostTask();
    }
}
