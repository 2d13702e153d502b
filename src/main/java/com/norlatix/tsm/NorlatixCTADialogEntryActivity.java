/*
 * Entry activity that checks the CTA agreement before letting the caller go on. If CtaPrefs
 * reports it already passed, the activity finishes at once with RESULT_OK. Otherwise it shows the
 * CTA dialog and finishes with RESULT_OK from the positive callback or RESULT_CANCELED from the
 * negative one. An intent extra can make the activity show over the lock screen. dismissDialog
 * runs before each new dialog is built and on destroy, so only one dialog is held at a time.
 */
package com.norlatix.tsm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.norlatix.common.util.WalletLogger;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.scaffold.cta.CtaDialog;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

/**
 * Shows the CTA dialog directly, unless it was already passed, and finishes with
 * RESULT_OK or RESULT_CANCELED depending on the button chosen.
 */
public class NorlatixCTADialogEntryActivity extends AppCompatActivity {
    private final String TAG = NorlatixCTADialogEntryActivity.class.getSimpleName();
    /**
     * Set when the dialog is first shown and not cleared anywhere in this class, so every later
     * configuration change rebuilds the dialog.
     */
    private boolean isDialogShowing;
    private AlertDialog ctaDialog;

    private void dismissDialog() {
        if (ctaDialog != null) {
            // Allowing state loss lets the dialog be dismissed even after the instance state is
            // saved, as can happen by the time onDestroy runs.
            ctaDialog.dismissAllowingStateLoss();
            ctaDialog = null;
        }
    }

    private void showCtaDialog() {
        WalletLogger.debug(TAG, "showCTADialog==");
        dismissDialog();
        ctaDialog = CtaDialog.buildCtaDialog(this,
                (dialog, which) -> {
                    // The result is set inside finishWithResult before finish is called; the click
                    // is tracked after that.
                    finishWithResult(Activity.RESULT_OK);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                },
                (dialog, which) -> {
                    finishWithResult(Activity.RESULT_CANCELED);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        ctaDialog.show(getSupportFragmentManager(), "cta");
        isDialogShowing = true;
    }

    private void finishWithResult(int result) {
        WalletLogger.debug(TAG, "doResult==");
        setResult(result);
        finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WalletLogger.debug(TAG, "onConfigurationChanged==");
        // Rebuilds the dialog for the new configuration; showCtaDialog dismisses the old dialog
        // first.
        if (isDialogShowing) {
            showCtaDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WalletLogger.debug(TAG, "onCreate==");
        // The extra defaults to false when the intent does not carry it.
        boolean isShowWhenLocked = getIntent().getBooleanExtra("isShowWhenLocked", false);
        WalletLogger.debug(TAG, "isShowWhenLocked==" + isShowWhenLocked);
        if (isShowWhenLocked) {
            TsmUtils.setShowOnLockScreen(this, true);
        }
        if (!CtaPrefs.getPassed()) {
            showCtaDialog();
        } else {
            finishWithResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
        WalletLogger.debug(TAG, "onDestroy==");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WalletLogger.debug(TAG, "onNewIntent==");
    }
}
