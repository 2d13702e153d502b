/*
 * Acts as a pass-through screen that opens one Entry from a push and closes. doPreCreate parses
 * the entry extra written by EntryPushHandler and finishes if parsing fails. startEntry then hands
 * the entry and the intent's extras to EntryManager, tracks whether it could be entered, and
 * finishes in every case.
 */
package com.norlatix.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.wallet.ui.BaseEntryActivity;

public class PushEntryActivity extends BaseEntryActivity {

    private static final String TAG = "PushEntryActivity";

    private Entry mEntry;

    @Override
    protected void startEntry() {
        TrackingUtils.recordPageStart(this, "PushEntry");
        TrackingUtils.recordPageEnd(this, "PushEntry");

        Bundle bundle = getIntent().getExtras();

        // startEntry dereferences mEntry, so it relies on the parse in doPreCreate having
        // succeeded.
        boolean enterable = EntryManager.getInstance().enterEntry(this, mEntry, bundle, -1);
        EventTracker.trackEntryPageEnter("PushEntry", mEntry.mId, "", enterable);
        if (!enterable) {
            Log.e(TAG, "enter failed id:" + mEntry.mId);
        }
        finish();
    }

    protected boolean parseIntent(Intent intent) {
        mEntry = EntryFactory.parse(intent.getStringExtra("entry"));

        return mEntry != null;
    }

    @Override
    protected void failEntry(int errCode, String errMsg) {
        // Called by the base class in place of startEntry; the error code and message are not
        // used.
        Log.e(TAG, "enter failed because login failed");
        finish();
    }

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);

        if (!parseIntent(getIntent())) {
            Log.e(TAG, "enter failed because parse intent failed");
            finish();
        }
    }
}
