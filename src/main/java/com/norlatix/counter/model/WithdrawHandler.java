package com.norlatix.counter.model;

import com.norlatix.counter.model.PaymentRequest;

/**
 * Starts a withdrawal and reports to the given view.
 */
public interface WithdrawHandler {
    void withdraw(PaymentRequest request, WithdrawView view);
}
