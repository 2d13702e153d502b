/*
 * Vibrates the device for 500 milliseconds at the page's request, and reports success even when no
 * vibrator service is available.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.os.Vibrator;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * H5 调用native接口 | 手机震动提醒
 */
public class Message50116 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // getSystemService can return null when the device lacks the service, and vibration is
        // then skipped without any error in the reply.
        if (vibrator != null) {
            vibrator.vibrate(500);
        }

        return  MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
