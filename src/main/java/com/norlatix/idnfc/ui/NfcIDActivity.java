/*
 * Hosts the NFC ID screen, keeps the newest delivered intent as its current one, and finishes
 * itself whenever it restarts after being stopped.
 */
package com.norlatix.idnfc.ui;

import android.content.Intent;

import com.norlatix.common.base.pub.BaseActivity;

public class NfcIDActivity extends BaseActivity {

    @Override
    protected void doNewIntent(Intent intent) {
        super.doNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
