/*
 * Converts between an Activity result (a code plus an Intent) and the wallet's own result Intent,
 * which carries "code", an optional "message" and an optional "result" bundle. fromIntent reads an
 * incoming result and routes it through createResult. createResult builds the Intent with
 * buildResultIntent and maps code 0 to RESULT_OK. setActivityResult logs the result and applies it
 * to an Activity.
 */
package com.norlatix.wallet.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class EntryResultUtils {

    private static final String TAG = "EntryResultUtils";

    /*
       可以传null
     */
    public static EntryResult fromIntent(int resultCode, Intent data, boolean isGetData) {
        // Swapping null for an empty Intent lets the extra getters below return their defaults
        // instead of failing.
        Intent realData = data == null ? new Intent() : data;
        Bundle resultBundle = null;
        if (resultCode == Activity.RESULT_OK) {
            if (isGetData) {
                resultBundle = realData.getExtras();
            }
            return createResult(0, "success", resultBundle);
        } else {
            if (isGetData) {
                resultBundle = realData.getExtras();
            }
            // On any non-OK code the error comes from the extras. With data null, errcode falls
            // back to 2 and errDesc to null, giving createResult(2, null, bundle) and
            // RESULT_CANCELED.
            return createResult(realData.getIntExtra("errcode",
                    2), realData.getStringExtra("errDesc"),
                    resultBundle);
        }

    }

    private static final Intent buildResultIntent(int code, String message, Bundle result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("code", code);
        // An empty or null message is left out rather than stored.
        if (!TextUtils.isEmpty(message)) {
            resultIntent.putExtra("message", message);
        }

        if (result != null) {
            resultIntent.putExtra("result", result);
        }

        return resultIntent;
    }

    public static final EntryResult createResult(int code, String message, Bundle result) {
        Intent resultIntent = buildResultIntent(code, message, result);
        EntryResult entryResult =  new EntryResult.EntryResultBuilder()
                .setResultCode(code == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED)
                .setResultData(resultIntent)
                .build();
        return entryResult;
    }

    public static void setActivityResult(Activity activity, EntryResult result) {
        Log.d(TAG, result.toString());
        activity.setResult(result.getResultCode(), result.getResultData());
    }
}
