/*
 * Registers the shared Alipay payment flow under the ALIPAY_FQ channel key.
 */
package com.norlatix.channel;

public class AliTermChannel extends BaseAlipayChannel {
    @Override
    public CHANNEL getChannel() {
        return CHANNEL.ALIPAY_FQ;
    }
}
