/*
 * Starts a plain UnionPay payment by launching UnionPayActivity in union mode, with no SE type.
 */
package com.norlatix.channel;

/**
 * 云闪付普通支付
 */
public class UnionChannel extends BaseUnionChannel {

    @Override
    public void doPay(String tradeInfo) {
        startUnionPayActivity(tradeInfo, null, UnionPayActivity.PAY_TYPE_UNION);
    }

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.UNION_PAY;
    }
}
