package com.norlatix.sms;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class SmsManager {

    private final static String TAG = "SmsManager";

    private final ArrayList<SmsListener> listeners = new ArrayList<>();
    private SmsBroadcastReceiver receiver;
    private static SmsManager instance;

    private SmsManager() {
    }

    public static SmsManager getInstance() {
        if (instance == null) {
            instance = new SmsManager();
        }
        return instance;
    }

    private void addListener(SmsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void removeListener(SmsListener listener) {
        listeners.remove(listener);
    }

    public void startListening(Context context, SmsListener listener) {
        if (listener == null || context == null) {
            return;
        }
        Log.d(TAG, "start listen");
        addListener(listener);
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new SmsBroadcastReceiver(new SmsBroadcastReceiver.MessageCallback() {
                @Override
                public void onMessage(String content) {
                    Log.e(TAG, "onReceived: ");
                    SmsManager.this.notifyListeners(content);
                }
            });
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregisterListener(SmsListener listener) {
        if (listener == null) {
            return;
        }
        Log.d(TAG, "stop listen");
        removeListener(listener);
    }

    public void stopListening(Context context) {
        if (context != null && listeners != null && receiver != null) {
            Log.d(TAG, "stop listen");
            listeners.clear();
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void notifyListeners(String message) {
        for (SmsListener listener : listeners) {
            listener.onSmsReceived(message);
        }
    }

    public interface SmsListener {
        void onSmsReceived(String message);
    }
}
