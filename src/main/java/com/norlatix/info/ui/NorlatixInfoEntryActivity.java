/*
 * Decides which fragment the info screen starts with. On a fresh start without a CTA pass it shows
 * NorlatixInfoCTAFragment at once. With a pass it runs the base class entry process, whose
 * startEntry callback then picks NorlatixInfoFragment, or the CTA fragment if the pass is no
 * longer reported. Because startEntry can arrive while the activity is paused, it is deferred
 * through pendingEntry until the next doResume.
 */
package com.norlatix.info.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.eventbus.EventBusUtils;
import com.norlatix.info.R;
import com.norlatix.info.event.ActivityResultEvent;
import com.norlatix.wallet.ui.BaseEntryActivity;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

public class NorlatixInfoEntryActivity extends BaseEntryActivity {
    private static final String TAG = "NorlatixInfoEntryActivity";
    /**
     * Set when startEntry arrives while the activity is not resumed; doResume clears it and acts
     * on it, so each deferral starts a fragment at most once.
     */
    private boolean pendingEntry;
    private boolean isResumed;
    private boolean isSplitStyle;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));

        isSplitStyle = MiuiUtils.isFreeformWindow(getIntent());
        // In split style the navigation icon is set to a transparent color, hiding the back arrow.
        if (isSplitStyle) {
            toolbar.setNavigationIcon(R.color.norlatix_color_transparent);
        }
    }

    @Override
    protected void doPause() {
        super.doPause();
        isResumed = false;
    }

    @Override
    protected void doResume() {
        super.doResume();
        isResumed = true;
        // Cleared before initJoinPoint runs so a later resume does not start the fragment again.
        if (pendingEntry) {
            pendingEntry = false;
            initJoinPoint();
        }
    }

    private void initJoinPoint() {
        Log.d(TAG, "do enter success: ");
        // The page start and end are recorded together, and only after a CTA pass.
        if (CtaPrefs.getPassed()) {
            TrackingUtils.recordPageStart(this, "NorlatixInfoEntry");
            TrackingUtils.recordPageEnd(this, "NorlatixInfoEntry");
        }
        if (CtaPrefs.getPassed())
            startInitFragment(NorlatixInfoFragment.class, null, 0, null, null);
        else
            startInitFragment(NorlatixInfoCTAFragment.class, null, 0, null, null);
    }

    private boolean isResumedState() {
        return isResumed;
    }

    @Override
    protected void startEntry() {
        Log.d(TAG, "do entry success, is resume: " + this.isResumedState());
        if (this.isResumedState()) {
            this.initJoinPoint();
        } else {
            pendingEntry = true;
        }
    }

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        Log.d(TAG, "pre create");
    }

    @Override
    protected void failEntry(int errorCode, String errorDesc) {
        Log.e(TAG, "Enter failed ");
        // Any entry failure closes the activity; the error code and text are not used.
        finish();
    }

    @Override
    protected boolean isLoggingEnabled() {
        return false;
    }

    @Override
    protected boolean needSuperOnBackPressed() {
        return true;
    }


    @Override
    protected void attachBaseContext(Context baseContext) {
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.attachBaseContext(baseContext);
    }

    @Override
    protected void initEntryDelegate(Bundle savedInstanceState) {
        WalletLogger.debug(TAG, "start entry process savedInstanceState == null ? " + (savedInstanceState == null));
        // Only a fresh start runs this; when the activity is recreated from saved state, nothing
        // is started here.
        if (savedInstanceState == null) {
            // Without a CTA pass, the base entry process is skipped and the CTA fragment is shown
            // directly.
            if (!CtaPrefs.getPassed()) {
                startInitFragment(NorlatixInfoCTAFragment.class, null, 0, null, null);
            }else {
                super.initEntryDelegate(savedInstanceState);
            }
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "activity result: requestCode: " + requestCode + ", resultCode: " + resultCode);
        WalletLogger.debug(TAG, "on result req : " + requestCode + " ; res : " + resultCode);
        // Same forwarding as in NorlatixInfoActivity, so both hosts send results to their fragments.
        EventBusUtils.post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    protected boolean isStateSaveEnabled() {
        return false;
    }
}
