/*
 * Resolves an entry from the launching intent's data URI, enters it through EntryManager once the
 * base class reports it ready, and passes the entered screen's outcome back to this activity's own
 * caller. doPreCreate parses the intent and finishes with code 7 when nothing resolves. startEntry
 * runs initJoinPoint at once when resumed, and otherwise defers it through pendingEnter until
 * doResume. A result for ENTER_REQUEST_CODE becomes an EntryResult, which is adjusted, set as this
 * activity's result and followed by finish. initJoinPoint and the base class's onEntryFailed both
 * end in failEntry.
 */
package com.norlatix.wallet.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.norlatix.common.component.ProgressDialogFragment;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.wallet.api.EntryResult;
import com.norlatix.wallet.api.EntryResultUtils;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

public class AppEntryActivity extends BaseEntryActivity {
    private static final String TAG = "AppEntryActivity";

    /**
     * Request code passed to enterEntry; doActivityResult handles only results carrying it.
     */
    private static final int ENTER_REQUEST_CODE = 1001;
    private ProgressDialogFragment progressDialog;
    private Entry entry;
    /**
     * Referrer tag for tracking, taken from the intent extra or, failing that, from the data URI.
     */
    private String miref;
    private boolean resumed;
    /**
     * Set when startEntry runs while paused, so doResume performs the deferred enter once.
     */
    private boolean pendingEnter;

    /**
     * Only for the "norlatix.sendRedPackage" entry, extras nested under "result" in the result
     * data are copied up to the top level of that same intent; other entries and a missing bundle
     * leave the result unchanged.
     */
    private EntryResult adjustResultIntent(EntryResult result) {
        if (entry != null && TextUtils.equals(entry.mId, "norlatix.sendRedPackage")) {
            Bundle bundle = result.getResultData().getBundleExtra("result");
            if (bundle != null) {
                result.getResultData().putExtras(bundle);
            }
        }
        return result;
    }

    private void initJoinPoint() {
        boolean blocked = false;
        // An entry is entered only when the manager does not report it as blocked; otherwise
        // blocked stays false and the entry fails with code 7.
        if (!EntryManager.getInstance().isBlocked(entry.mId)) {
            blocked = EntryManager.getInstance().enterEntry(this, entry,
                    getIntent().getExtras(), ENTER_REQUEST_CODE);
            // Freeform windows open the entered screen with no transition animation.
            if (MiuiUtils.isFreeformWindow(getIntent())) {
                overridePendingTransition(0, 0);
            }
            // This entry finishes the activity right after entering, so the activity does not stay
            // to relay a result.
            if (entry.mId.equals("norlatix.info")) {
                finish();
            }
        }
        Log.d(TAG, "do enter success: " + blocked + ", id: " + entry.mId);

        // Page start and end are recorded back to back only once CTA has passed; the entry event
        // below is tracked in every case.
        if (CtaPrefs.getPassed()) {
            TrackingUtils.recordPageStart(this, "AppEntry");
            TrackingUtils.recordPageEnd(this, "AppEntry");
        }
        EventTracker.trackEntryPageEnter("AppEntry", entry.mId, miref, blocked);

        if (!blocked) {
            failEntry(7, "Enter failed:" + entry.mId);
        }
    }

    private boolean isActivityResumed() {
        return resumed;
    }

    /**
     * 关闭loading视窗
     */
    private void dismissProgressDialog() {
        Log.d(TAG, "dismiss progress");
        if (progressDialog != null) {
            // Allowing state loss lets this run after the state has been saved; clearing the field
            // makes the next show build a fresh dialog.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    @Override
    protected void startEntry() {
        Log.d(TAG, "do entry success, is resume: " + isActivityResumed());
        // If ready arrives while not resumed, for example from initEntryDelegate during doCreate,
        // the enter waits for doResume.
        if (isActivityResumed()) {
            initJoinPoint();
        } else {
            pendingEnter = true;
        }
    }

    /**
     * 解析intent中的入口信息
     *
     * @return true 解析成功
     */
    protected boolean parseIntent(Intent intent) {
        miref = intent.getStringExtra("miref");
        Uri target = intent.getData();

        if (target != null) {
            // getQueryParameter works only on hierarchical URIs, so opaque ones leave miref as the
            // extra gave it; a non-empty extra wins over the query parameter.
            if (TextUtils.isEmpty(miref) && target.isHierarchical()) {
                miref = target.getQueryParameter("miref");
            }
            // Fails when the URI resolves to no entry; an intent without data fails as well.
            entry = EntryManager.resolveEntryInfo(this, target);
            return entry != null;
        }

        return false;
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "activity result: requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == ENTER_REQUEST_CODE) {
            // Converts the raw result using whether the entry is currently enabled, then copies
            // nested extras for the red-package entry before the result is set.
            EntryResult entryResult = EntryResultUtils.fromIntent(resultCode, data,
                    EntryManager.getInstance().isEnabled(entry.mId));
            entryResult = adjustResultIntent(entryResult);
            EntryResultUtils.setActivityResult(this, entryResult);
            finish();
        }
    }

    @Override
    protected void doPause() {
        super.doPause();
        // Later startEntry calls defer the enter until the next resume.
        resumed = false;
    }

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        Log.d(TAG, "pre create");

        // On failure the activity finishes with code 7 and entry stays null.
        if (!parseIntent(getIntent())) {
            Log.e(TAG, "Enter failed parse intent failed");
            EntryResultUtils.setActivityResult(this,
                    EntryResultUtils.createResult(7,
                            "Enter failed parse intent failed", null));
            finish();
        }
    }

    @Override
    protected void doResume() {
        super.doResume();
        resumed = true;

        // The flag is cleared first so a later resume does not enter again.
        if (pendingEnter) {
            pendingEnter = false;
            initJoinPoint();
        }
    }

    @Override
    protected void initEntryDelegate(Bundle savedInstanceState) {
        // When CTA is forced, the delegate is skipped and the entry is ready at once.
        if (CtaPrefs.getForced()) {
            onEntryReady();
        } else {
            super.initEntryDelegate(savedInstanceState);
        }
    }

    /**
     * 显示loading视窗
     */
    private void showProgressDialog(FragmentManager fm, String message) {
        Log.d(TAG, "show progress");
        // An existing dialog is reused with the new message; a new one cannot be cancelled by the
        // user.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment.ProgressDialogBuilder().setMessage(message).build();
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.show(fm, "Loading");
    }

    @Override
    protected void failEntry(int code, String reason) {
        Log.e(TAG, "Enter failed id:" + entry.mId);

        // Reports the given code and reason as this activity's result before finishing; the log
        // line above reads entry.mId, so entry must be set.
        EntryResultUtils.setActivityResult(this,
                EntryResultUtils.createResult(code, reason, null));
        finish();
    }
}
