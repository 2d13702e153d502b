/*
 * Wallet exception that passes the tail number both as its detail and into its own field, which
 * getTailNum returns.
 */
package com.norlatix.wallet.error;

public class TailNumException extends WalletException {
    private String mTailNum;

    public TailNumException(int errCode, String tip, String tailNum) {
        super(errCode, tip, tailNum);
        this.mTailNum = tailNum;
    }

    public String getTailNum() {
        return mTailNum;
    }
}
