/*
 * Starts a payment through the Norlatix SDK counter and reports its outcome to the caller. pay
 * stores the pay action and asks it to start; once the action supplies a fragment, the SDK pays on
 * that fragment's activity. The outcome comes back through handleActivityResult, which reads the
 * code, message and result extras and narrows the code to 0, 2 or 1 before passing it on.
 * mPayAction is shared state: pay and setPayAction set it, and release clears it, so a result that
 * arrives after release is dropped.
 */
package com.norlatix.channel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.sdk.INorlatixAccountProvider;
import com.norlatix.sdk.NorlatixFactory;

public class XmTermChannel implements IProcessableChannel {

    public static final String TAG = "UPaySdk_XmTermChannel";

    /**
     * Callback target for the current payment; it may be null before pay or after release.
     */
    public IPayAction mPayAction;

    @Override
    public CHANNEL getChannel() {
        return CHANNEL.XIAOMI_FQ;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handle activity result req : " + requestCode + "; res: " + resultCode);

        // Defaults apply to any request code other than 424, so unknown requests report failure 1
        // with empty strings.
        int code = 1;
        String result = "";
        String message = "";
        if (requestCode == 424) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing code extra reads as -1, which toUCashierCode turns into 1; missing
                // string extras come back as null, not empty.
                code = data.getIntExtra("code", -1);
                message = data.getStringExtra("message");
                result = data.getStringExtra("result");
            } else {
                // A result may carry no intent, even with RESULT_OK; it then reports the failure
                // code 1.
                if (data != null) {
                    // With a non-null intent the extras are read the same way whatever the result
                    // code, so RESULT_CANCELED can still report success.
                    code = data.getIntExtra("code", -1);
                    message = data.getStringExtra("message");
                    result = data.getStringExtra("result");
                } else {
                    code = 1;
                }
            }
        }
        // Guard so that a result arriving after release, or before any action was set, is ignored.
        if (mPayAction != null) {
            mPayAction.onResult(toUCashierCode(code), message, result);
        }
    }

    @Override
    public void pay(String bill, IPayAction payAction, Bundle payData) {
        Log.d(TAG, "start pay xm-term");

        mPayAction = payAction;

        // The counter opens only once the pay action supplies a fragment; the extra is used as the
        // account provider only when it implements INorlatixAccountProvider, otherwise null is
        // passed.
        payAction.start((Fragment fragment) -> {
            Object obj = payAction.getExtra();
            INorlatixAccountProvider norlatixAccountProvider = null;
            if (obj instanceof INorlatixAccountProvider) {
                norlatixAccountProvider = (INorlatixAccountProvider) obj;
            }
            // The fragment's activity is the context passed to the SDK; the third pay argument is
            // left null.
            NorlatixFactory.get(fragment.getActivity(), norlatixAccountProvider).pay(fragment, bill, null);
            Log.d(TAG, "open xm-term counter");
        });
    }

    /**
     * Passes 0 and 2 through unchanged and maps every other value to 1, so -1 or 5 both become 1.
     */
    private int toUCashierCode(int norlatixCode) {
        switch (norlatixCode) {
            case 0:
                return 0;
            case 2:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public void release() {
        // Clears the callback only; a counter already open still returns through
        // handleActivityResult, which then skips reporting.
        mPayAction = null;
    }

    @Override
    public String getResultCacheKey(String default_key) {
        // Results are cached under the caller's key unchanged.
        return default_key;
    }

    @Override
    public void setPayAction(IPayAction payAction) {
        mPayAction = payAction;
    }
}
