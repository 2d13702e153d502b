/*
 * Keeps the QR scanner's trusted URL prefixes. Built-in prefixes are added when the class loads,
 * and loadWhiteList fetches more from the server in the background. The fetched list is handed to
 * WhiteListCallback, which adds it to ScannerManager. A single instance is shared through
 * getInstance.
 */
package com.xiaomi.jr.app.scan;

import android.content.Context;

import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.qrcodescanner.ScannerManager;

public class ScanWhiteListManager {
    static {
        // built-in trusted prefixes
        ScannerManager.addTrustedPrefix("https://qr.95516.com/");
        ScannerManager.addTrustedPrefix("https://wallet.example/");
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ScanWhiteListManager instance;

    private ScanWhiteListApi api;

    private ScanWhiteListManager() {
    }

    public static ScanWhiteListManager getInstance() {
        if (instance == null) {
            synchronized (ScanWhiteListManager.class) {
                if (instance == null) {
                    instance = new ScanWhiteListManager();
                }
            }
        }
        return instance;
    }

    private ScanWhiteListApi getApi() {
        if (api == null) {
            // The API proxy is created on first use, not in the constructor.
            api = ClientHolder.getClient().create(ScanWhiteListApi.class);
        }
        return api;
    }

    public void loadWhiteList(Context context) {
        // enqueue returns at once; the result arrives later in WhiteListCallback, and nothing is
        // retried after a failure.
        getApi().queryWhiteList()
                .enqueue(new WhiteListCallback(this));
    }

}
