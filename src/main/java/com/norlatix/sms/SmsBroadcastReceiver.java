package com.norlatix.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsBroadcastReceiver";

    private MessageCallback callback;

    public SmsBroadcastReceiver(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            String fullBody = null;
            for (Object pdu : pdus) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                String messageBody = message.getMessageBody();
                if (messageBody != null) {
                    fullBody = fullBody == null ? messageBody : fullBody + messageBody;
                }
            }
            if (fullBody != null) {
                callback.onMessage(fullBody);
            }
        }
    }

    public interface MessageCallback {
        void onMessage(String content);
    }
}
