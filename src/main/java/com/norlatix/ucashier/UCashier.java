package com.norlatix.ucashier;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.sdk.INorlatixAccountProvider;
import com.norlatix.sdk.common.data.CommonConstants;
import com.norlatix.support.account.AccountUtils;
import com.norlatix.ucashier.ui.CounterActivity;
import com.norlatix.ucashier.ui.UCashierFragment;

/**
 * The unified cashier's entry point: pay(...) builds the pending intent of the cashier page
 * (UCashierFragment in CounterActivity) for an order and hands it to the caller, which starts it
 * for a result. The account provider names the paying user.
 */
public final class UCashier {
    private static final UCashier INSTANCE = new UCashier();
    private INorlatixAccountProvider accountProvider;

    public interface PayIntentCallback {
        void onPayIntent(PendingIntent pendingIntent);
    }

    private UCashier() {
    }

    public static UCashier get() {
        return INSTANCE;
    }

    public UCashier setAccountProvider(INorlatixAccountProvider provider) {
        this.accountProvider = provider;
        return this;
    }

    public INorlatixAccountProvider getAccountProvider() {
        return accountProvider;
    }

    public void pay(Activity activity, String order, Bundle extras, PayIntentCallback callback) {
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        // Set after the caller's extras, so "order" and "userId" replace any extras with those
        // keys.
        args.putString("order", order);
        if (accountProvider != null) {
            // Without an account provider no "userId" is passed.
            args.putString("userId", AccountUtils.getMiUserId(accountProvider));
        }
        Intent intent = new Intent(activity, CounterActivity.class);
        intent.putExtra(CommonConstants.KEY_FRAGMENT, UCashierFragment.class.getName());
        intent.putExtra(CommonConstants.KEY_FRAGMENT_ARGUMENTS, args);
        // Request code 0 with FLAG_UPDATE_CURRENT means each pay call replaces the extras of an
        // earlier pending intent for CounterActivity. FLAG_IMMUTABLE keeps the receiver from
        // filling in more.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Called synchronously; the callback must not be null.
        callback.onPayIntent(pendingIntent);
    }
}
