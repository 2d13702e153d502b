package com.norlatix.ucashier.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The cashier's result to its caller: pay code 0 (paid) is RESULT_OK, 2 (canceled) is
 * RESULT_CANCELED and any other code (1 failed, 3 unknown) is RESULT_FIRST_USER; the data carries
 * "code", "message" and "result".
 */
public final class ResultUtils {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCELED = 2;

    private ResultUtils() {
    }

    /**
     * Negative codes and codes above 3 also map to RESULT_FIRST_USER.
     */
    public static int toResultCode(int code) {
        if (code == CODE_SUCCESS) {
            return Activity.RESULT_OK;
        } else if (code == CODE_CANCELED) {
            return Activity.RESULT_CANCELED;
        }
        return Activity.RESULT_FIRST_USER;
    }

    /**
     * Null message or result are stored as null under their keys.
     */
    public static Bundle buildResultData(int code, String message, String result) {
        Bundle data = new Bundle();
        data.putInt("code", code);
        data.putString("message", message);
        data.putString("result", result);
        return data;
    }

    public static Intent toIntent(Bundle data) {
        Intent intent = new Intent();
        // Null data gives an Intent with no extras.
        if (data != null) {
            intent.putExtras(data);
        }
        return intent;
    }
}
