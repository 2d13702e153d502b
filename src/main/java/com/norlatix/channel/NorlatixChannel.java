/*
 * Runs a payment through the Norlatix wallet SDK and reports its outcome to the caller's pay
 * action. pay stores the action and, once that action starts and supplies a fragment, opens the
 * wallet counter. The result later arrives in handleActivityResult, which reads the intent extras
 * and forwards a normalized code to the same stored action. release and setPayAction replace that
 * shared reference, so a result arriving after release is dropped.
 */
package com.norlatix.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.sdk.INorlatixAccountProvider;
import com.norlatix.sdk.NorlatixFactory;

public class NorlatixChannel implements IProcessableChannel {

    public static final String TAG = TAG_PREFIX + "NorlatixChannel";
    public static final String KEY_USE_NORLATIX_H5 = "useNorlatixH5"; // 使用 norlatix-h5
    public IPayAction mPayAction;

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.NORLATIX;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handle activity result req : " + requestCode + "; res: " + resultCode);
        int code;
        String message = "";
        String result = "";
        // Only request code 424 is read, and any other code reports 1. With 424 the extras are
        // read whenever data exists, whatever resultCode is, and a missing "code" extra yields -1.
        switch (requestCode) {
            case 424:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    code = data.getIntExtra("code", -1);
                    message = data.getStringExtra("message");
                    result = data.getStringExtra("result");
                } else if (data != null) {
                    code = data.getIntExtra("code", -1);
                    message = data.getStringExtra("message");
                    result = data.getStringExtra("result");
                } else {
                    code = 1;
                }
                break;
            default:
                code = 1;
                break;
        }
        if (mPayAction != null) {
            mPayAction.onResult(toUCashierCode(code), message, result);
        }
    }

    @Override
    public void pay(String orderInfo, IPayAction payAction, Bundle extras) {
        Log.d(TAG, "start pay norlatix-wallet");
        mPayAction = payAction;
        payAction.start(fragment -> {
            Object obj = payAction.getExtra();
            // Any extra that is not an account provider, null included, is passed on as null.
            INorlatixAccountProvider accountProvider = obj instanceof INorlatixAccountProvider ? (INorlatixAccountProvider) obj : null;
            boolean useH5 = extras != null && extras.getBoolean(KEY_USE_NORLATIX_H5, false);
            // The third argument is the inverse of the flag, so it is true unless extras
            // explicitly sets useNorlatixH5 to true.
            NorlatixFactory.get(fragment.getActivity(), accountProvider, !useH5)
                    .pay(fragment, orderInfo, null);
            Log.d(TAG, "open norlatix-wallet counter");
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

    /**
     * Keeps 0 and 2 as they are and folds every other value into 1, so -1 and 5 both become 1.
     */
    private int toUCashierCode(int result) {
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
