/*
 * Provides two NFC helpers: one sends a broadcast with a fixed action for cancellation, and the
 * other reports the NFC adapter state as a string code.
 */
package com.norlatix.idnfc.util;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import com.norlatix.common.util.WalletLogger;

public class NfcUtils {
    private NfcUtils() {
    }

    /**
     * 发送取消广播
     */
    public static void sendCancelBroadcast(Context context) {
        Intent canceIntent = new Intent();
        canceIntent.setAction("android.net.conn.EID.AUTH");
        context.sendBroadcast(canceIntent);
        WalletLogger.debug(context.getClass().getSimpleName(), "sendCancelBroad==");
    }

    /**
     * Returns "1" when the device has no NFC adapter, "0" when NFC is enabled and "2" when it is
     * present but disabled. NfcIDFragment_SDK.doResume shows a dialog for "1" and "2".
     */
    public static String getNfcState(Context context) {
        NfcAdapter nfcAdapter = ((NfcManager) context.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        if (nfcAdapter == null) {
            return "1";
        } else if (nfcAdapter.isEnabled()) {
            return "0";
        } else {
            return "2";
        }
    }
}
