package com.norlatix.counter.model;

import com.norlatix.counter.data.request.PayRequestBuilder;

/**
 * Starts a trade (pay, recharge, withdraw or transfer) and reports to the given view.
 */
public interface WithdrawHandler {
    void pay(PayRequestBuilder request, WithdrawView view);
}
