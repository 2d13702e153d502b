package com.norlatix.sdk.app;

import android.webkit.JavascriptInterface;

/**
 * The "Norlatix" object of the payment web page: the page hands the payment's result (JSON with
 * code, message and result) to the activity, which returns it to the app that opened the page.
 */
class NorlatixJsInterface {
    private final NorlatixWebActivity activity;

    NorlatixJsInterface(NorlatixWebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void setResult(final String resultJson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setResult(resultJson);
            }
        });
    }
}
