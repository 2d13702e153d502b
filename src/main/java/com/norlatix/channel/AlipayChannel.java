/*
 * Exposes the shared Alipay payment flow under the plain ALIPAY channel key.
 */
package com.norlatix.channel;

public class AlipayChannel extends BaseAlipayChannel {

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.ALIPAY;
    }
}
