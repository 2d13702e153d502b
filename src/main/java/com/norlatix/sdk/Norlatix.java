package com.norlatix.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Pays an order through the wallet's own screens: the pay action opens the checkout, the
 * instalment action the instalment payment; the result comes back to the caller's
 * onActivityResult under REQUEST_CODE.
 */
public class Norlatix implements INorlatix {
    /**
     * Every pay and instalment result reaches the caller's onActivityResult under this code;
     * callers match on it.
     */
    public static final int REQUEST_CODE = 1224;
    static final String ACTION_PAY_ORDER = "com.xiaomi.action.NORLATIX_PAY_ORDER";
    static final String ACTION_INSTALLMENT = "com.xiaomi.action.NORLATIX_CREDIT_INSTALLMENT";

    private final Context context;

    private Norlatix(Context context) {
        // Keeps the application context, so holding this object does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static Norlatix get(Context context) {
        // A new instance on every call; instances share no state.
        return new Norlatix(context);
    }

    private Intent intent(String action, String order, Bundle extraData) {
        // A null or empty order throws before any activity starts.
        if (order == null || order.isEmpty()) {
            throw new IllegalArgumentException("order cannot be empty");
        }
        Intent intent = new Intent(action);
        // Limits the intent to this app's own package, so only an activity declared there can take
        // the action.
        intent.setPackage(context.getPackageName());
        intent.putExtra("order", order);
        intent.putExtra("extra", extraData);
        return intent;
    }

    @Override
    public void pay(Activity act, String order, Bundle extraData) {
        act.startActivityForResult(intent(ACTION_PAY_ORDER, order, extraData), REQUEST_CODE);
    }

    @Override
    public void pay(Fragment fragment, String order, Bundle extraData) {
        fragment.startActivityForResult(intent(ACTION_PAY_ORDER, order, extraData), REQUEST_CODE);
    }

    public void installmentPay(Activity activity, String order, Bundle extraData) {
        activity.startActivityForResult(intent(ACTION_INSTALLMENT, order, extraData), REQUEST_CODE);
    }

    public void installmentPay(Fragment fragment, String order, Bundle extraData) {
        fragment.startActivityForResult(intent(ACTION_INSTALLMENT, order, extraData), REQUEST_CODE);
    }
}
