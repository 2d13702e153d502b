package com.norlatix.counter.model;

import com.norlatix.counter.data.request.PayRequestBuilder;

/**
 * Starts a withdrawal and reports to the given view.
 */
public interface WithdrawHandler {
    void withdraw(PayRequestBuilder request, WithdrawView view);
}
