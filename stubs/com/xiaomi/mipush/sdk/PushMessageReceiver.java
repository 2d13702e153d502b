// Stand-in for the MiPush SDK's com.xiaomi.mipush.sdk.PushMessageReceiver: the push service's
// broadcasts reach these callbacks. The intent carries "message" (a MiPushMessage) or
// "command" (a MiPushCommandMessage) and "message_type": 1 pass-through, 2 arrived, 3 clicked.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra("command");
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        switch (intent.getIntExtra("message_type", 1)) {
            case 2:
                onNotificationMessageArrived(context, message);
                break;
            case 3:
                onNotificationMessageClicked(context, message);
                break;
            default:
                onReceivePassThroughMessage(context, message);
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
