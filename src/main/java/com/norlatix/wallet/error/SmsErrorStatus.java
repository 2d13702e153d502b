/*
 * Level-2 payment error status for a failed SMS send. It carries no data of its own and reports
 * tip resource 0 and code "SMSERR".
 */
package com.norlatix.wallet.error;

import com.norlatix.common.error.PaymentException;

/**
 * 短信发送失败导致的错误状态 错误等级2
 */
public class SmsErrorStatus extends PaymentException {
    @Override
    public int getLevel() {
        return 2;
    }

    @Override
    public int getTipResId() {
        return 0;
    }

    @Override
    public String getCode() {
        return "SMSERR";
    }
}
