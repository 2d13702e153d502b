package com.jalvirex.framework.support.sim;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

import com.android.thinkive.framework.JalvirexInitializer;

/**
 * 发送短信：有 SEND_SMS 权限时直接发送，或打开系统短信界面由用户发送
 */
public class SendSmsHelper {
    private static final SendSmsHelper INSTANCE = new SendSmsHelper();
    public static final int REQUEST_CODE_SEND_SMS = 0x5221;

    public static SendSmsHelper getInstance() {
        return INSTANCE;
    }

    public void autoSendSMSForGetPermission(String telNo, String content, OnSendStateListener listener) {
        Context context = JalvirexInitializer.getInstance().getContext();
        // Checked on the initializer's context; without the permission only onNorPermiss and then
        // onComplete run.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            listener.onNorPermiss();
            listener.onComplete();
            return;
        }
        try {
            SmsManager sms = SmsManager.getDefault();
            // Null content is sent as empty; long text goes out as several messages, one per part.
            for (String part : sms.divideMessage(content == null ? "" : content)) {
                sms.sendTextMessage(telNo, null, part, null, null);
            }
            listener.onSucceed();
        } catch (RuntimeException e) {
            // A failure on any part reports onFailed, even when earlier parts were already sent.
            listener.onFailed();
        }
        listener.onComplete();
    }

    /** 打开系统短信界面，paramExt 原样带在 Intent 里 */
    public void systemSendSMSForResult(Activity activity, String telNo, String content, String paramExt) {
        if (activity == null) return;
        // smsto only fills in the recipient, and the user still presses send; the result comes
        // back to the activity under REQUEST_CODE_SEND_SMS.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telNo));
        intent.putExtra("sms_body", content);
        intent.putExtra("paramExt", paramExt);
        activity.startActivityForResult(intent, REQUEST_CODE_SEND_SMS);
    }
}
