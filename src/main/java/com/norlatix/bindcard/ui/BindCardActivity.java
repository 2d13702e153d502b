/*
 * Hosts the card-binding screen. On creation and on every configuration change it sets the window
 * content view's start and end padding from dimension resources. Activity results with request
 * code 17 are posted on the event bus as a BindCardResult; results with other codes are only
 * logged.
 */
package com.norlatix.bindcard.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.result.BindCardResult;
import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.eventbus.EventBusUtils;

public class BindCardActivity extends BaseActivity {
    private static final String TAG = "BindCardActivity";

    /**
     * Only the horizontal padding is replaced; the view's current top and bottom padding are read
     * back and kept.
     */
    private void applyContentPadding() {
        View contentView = findViewById(android.R.id.content);
        int paddingStart = getResources().getDimensionPixelSize(R.dimen.norlatix_content_padding_start);
        int paddingEnd = getResources().getDimensionPixelSize(R.dimen.norlatix_content_padding_end);
        contentView.setPadding(paddingStart, contentView.getPaddingTop(), paddingEnd, contentView.getPaddingBottom());
    }

    @Override
    public void doActivityResult(int reqCode, int resultCode, Intent data) {
        super.doActivityResult(reqCode, resultCode, data);
        WalletLogger.debug(TAG, "on result req : " + reqCode + " ; res : " + resultCode);
        // Results with any other request code are logged above but not posted.
        if (reqCode == 17) {
            EventBusUtils.post(new BindCardResult(reqCode, resultCode, 2, data));
        }
    }

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        applyContentPadding();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs again here because dimension resources can resolve to different values in the new
        // configuration.
        applyContentPadding();
    }
}
