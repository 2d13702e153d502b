/*
 * Forwards both pay overloads to Norlatix.installmentPay with the same arguments and logs after
 * each one, so any exception thrown there skips the log line.
 */
package com.norlatix.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Delegates installment payment to the Norlatix instance obtained from the context; extra data passes
 * through unchanged.
 */
class InstallmentAppImpl implements ICreditInstallment {
    private static final String TAG = "NorlatixWeb_installmentApp";
    private final Norlatix mNorlatix;

    /**
     * The Norlatix instance is looked up once here and reused by every later pay call on this
     * object.
     */
    InstallmentAppImpl(Context context) {
        mNorlatix = Norlatix.get(context);
    }

    @Override
    public void pay(Activity activity, String order, Bundle extraData) {
        mNorlatix.installmentPay(activity, order, extraData);
        Log.d(TAG, "launch installment pay from activity");
    }

    @Override
    public void pay(Fragment fragment, String order, Bundle extraData) {
        mNorlatix.installmentPay(fragment, order, extraData);
        Log.d(TAG, "launch installment pay from fragment");
    }
}
