/*
 * Base fragment that routes NFC tag intents to its hosting activity while the fragment is resumed.
 * doCreate builds the foreground-dispatch setup once: a pending intent that relaunches the same
 * activity class as single top, filters for the NDEF-discovered and tag-discovered actions, and
 * tech lists. doResume enables foreground dispatch and doPause disables it, matching the platform
 * rule that foreground dispatch may only be active while the activity is in the foreground.
 * doDestroy drops the adapter, so later enable and disable calls do nothing.
 */
package com.norlatix.common.ui.pub;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class BaseNfcAdapterFragment extends BasePaymentFragment {
    /**
     * Joins the base class name and the runtime subclass name, so log lines show which subclass is
     * active.
     */
    private final String TAG = BaseNfcAdapterFragment.class.getSimpleName() + "--" + getClass().getSimpleName();
    private IntentFilter[] mIntentFilters;
    /**
     * Null when the device has no NFC adapter; every dispatch call checks for null first.
     */
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private String[][] mTechLists;

    private void disableDispatch() {
        WalletLogger.debug(TAG, "disableDispatch called");
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(getActivity());
        }
    }

    private void enableDispatch() {
        WalletLogger.debug(TAG, "enableDispatch called");
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(getActivity(), this.mPendingIntent, this.mIntentFilters,
                    this.mTechLists);
        }
    }

    private void initNfcAdapter() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        FragmentActivity activity = getActivity();
        // FLAG_ACTIVITY_SINGLE_TOP delivers the tag intent to the activity instance already on top
        // through onNewIntent, instead of starting a new instance.
        Intent intent = new Intent(getActivity(), getActivity().getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PushAutoTrackHelper.hookIntentGetActivity(activity, 0, intent, 0);
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pending, activity, 0, intent, 0);
        this.mPendingIntent = pending;
        IntentFilter filter1 = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
        IntentFilter filter2 = new IntentFilter("android.nfc.action.TAG_DISCOVERED");
        try {
            filter1.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        this.mIntentFilters = new IntentFilter[]{filter1, filter2};
        // Each inner array is a separate tech list, and a tag matches when it supports every tech
        // in any one list. Here that means support for any one of these four techs is enough.
        this.mTechLists = new String[][]{{NfcA.class.getName()}, {NfcB.class.getName()}, {Ndef.class.getName()},
                {NdefFormatable.class.getName()},};
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        initNfcAdapter();
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        this.mNfcAdapter = null;
    }

    @Override
    public void doNewActivityIntent(Intent intent) {
        super.doNewActivityIntent(intent);
    }

    @Override
    public void doPause() {
        super.doPause();
        disableDispatch();
    }

    @Override
    public void doResume() {
        super.doResume();
        enableDispatch();
    }

    /**
     * Lets subclasses register dispatch again. It does so only while the fragment is resumed,
     * because the platform throws IllegalStateException when foreground dispatch is enabled
     * outside the foreground.
     */
    protected void enableReload() {
        if (isResumed()) {
            enableDispatch();
        }
    }
}
