/*
 * Payment error status meaning identity verification needs help, carrying an Entry and a
 * description given at construction. It reports level 1, the norlatix_verify_need_help tip
 * resource and code "IDENTITY_NEED_HELP". Neither stored field is checked for null, so the getters
 * return whatever the constructor received.
 */
package com.norlatix.wallet.error;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.error.PaymentException;
import com.norlatix.wallet.platform.R;

/**
 * 身份校验需要帮助，附带入口数据
 */
public class IdentityNeedHelpStatus extends PaymentException {

    private String mDescription;
    private Entry mIdentityStatusEntry;

    public IdentityNeedHelpStatus(Entry entryParams, String description) {
        mIdentityStatusEntry = entryParams;
        mDescription = description;
    }

    public Entry getIdentityStatusEntry() {
        return mIdentityStatusEntry;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public int getTipResId() {
        return R.string.norlatix_verify_need_help;
    }

    @Override
    public String getCode() {
        return "IDENTITY_NEED_HELP";
    }
}
