/*
 * Verification methods, each tied to a title string resource through getResId; TYPE_NONE and
 * TYPE_NEXT_STEP hold -1 and -2, which are not resource ids.
 */
package com.norlatix.counter.verify;

import com.norlatix.wallet.platform.R;

public enum VerifyType {
    TYPE_NONE(-1), // 无
    TYPE_FINGERPRINT(R.string.norlatix_counter_fingerprint_title), // 指纹
    TYPE_RING(R.string.norlatix_counter_ring_title),
    TYPE_PAY_PASS(R.string.norlatix_counter_password_title), // 支付密码
    TYPE_NEXT_STEP(-2);

    private int mDescription;

    VerifyType(int description) {
        mDescription = description;
    }

    public int getResId() {
        return mDescription;
    }
}
