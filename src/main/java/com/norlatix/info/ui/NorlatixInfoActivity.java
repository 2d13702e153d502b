/*
 * Host activity for the info fragment. It follows the system day/night setting and rebroadcasts
 * every activity result as an ActivityResultEvent so fragment code can react to it.
 */
package com.norlatix.info.ui;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.eventbus.EventBusUtils;
import com.norlatix.info.event.ActivityResultEvent;

public class NorlatixInfoActivity extends BaseActivity {
    private static final String TAG = "NorlatixInfoActivity";

    @Override
    protected void attachBaseContext(Context baseContext) {
        // The night mode is set before super.attachBaseContext so it is already in place when the
        // base context is attached.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.attachBaseContext(baseContext);
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        WalletLogger.debug(TAG, "on result req : " + requestCode + " ; res : " + resultCode);
        EventBusUtils.post(new ActivityResultEvent(requestCode, resultCode, data));
    }
}
