/*
 * Runs credit-card instalment payments through the SDK's installment component. pay() keeps the
 * action and, once the action supplies a Fragment, starts the component with the order info and an
 * account provider taken from the action's extra. The outcome arrives in handleActivityResult
 * under request code 1224. It is reduced to the 0/2/1 codes before going to the stored action, and
 * is dropped if release() has cleared that action.
 */
package com.norlatix.channel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.sdk.INorlatixAccountProvider;
import com.norlatix.sdk.NorlatixFactory;

public class CreditCardInstallmentChannel implements IProcessableChannel {

    public static final String TAG = TAG_PREFIX + "CreditCardFQ";
    public IPayAction mPayAction;

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.NORLATIX_CREDIT_CARD_FQ;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handle activity result req : " + requestCode + "; res: " + resultCode);
        switch (requestCode) {
            // Only request code 1224 is handled; all others are ignored.
            case 1224:
                int code = 1;
                String message = "";
                String result = "";
                if (data != null) {
                    // A missing "code" extra reads as -1, which maps to failure.
                    code = data.getIntExtra("code", -1);
                    message = data.getStringExtra("message");
                    result = data.getStringExtra("result");
                }
                if (mPayAction != null) {
                    // Null message or result extras are replaced with placeholder text before
                    // delivery.
                    mPayAction.onResult(toUCashierCode(code), message == null ? "unknown msg" : message, result == null ? "unknown result" : result);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void pay(String orderInfo, IPayAction payAction, Bundle extras) {
        Log.d(TAG, "start pay, installment");
        mPayAction = payAction;
        payAction.start(fragment -> {
            Object obj = payAction.getExtra();
            // The extra is used only when it is an account provider; any other object, or null,
            // passes null.
            INorlatixAccountProvider accountProvider = obj instanceof INorlatixAccountProvider ? (INorlatixAccountProvider) obj : null;
            NorlatixFactory.getInstallment(fragment.getActivity(), accountProvider)
                    .pay(fragment, orderInfo, null);
        });
    }

    @Override
    public void release() {
        mPayAction = null;
    }

    @Override
    public void setPayAction(IPayAction action) {
        mPayAction = action;
    }

    private int toUCashierCode(int result) {
        // 0 and 2 pass through unchanged; every other value, e.g. -1, becomes 1.
        if (result == 0) {
            return 0;
        } else if (result == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public String getResultCacheKey(String key) {
        return key;
    }
}
