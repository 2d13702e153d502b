// Stand-in for the MiPush system service (XMPushService), which runs only in the MiPush system
// app: it keeps the messages it was asked to send.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class XMPushService extends Service {
    final List<byte[]> sent = new ArrayList<>();

    public void sendMessage(String packageName, byte[] message, boolean retry) {
        sent.add(message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
