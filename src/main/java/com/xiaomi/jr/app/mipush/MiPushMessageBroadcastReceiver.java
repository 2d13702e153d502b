/*
 * Handles callbacks from the push SDK. Command results become localized log lines, and a
 * successful register subscribes through MiPushManager and stores the registration id. Arriving
 * notifications are spoken through TtsSpeechHelper, and clicked notifications go to
 * MessageDispatcher. Pass-through messages are handled only for logged-in users. Their JSON
 * content is parsed into an OnlinePushMessage; if the type is a top or bottom window and PushUtils
 * allows it, the matching activity is started. Otherwise the content falls back to
 * MessageDispatcher.
 */
package com.xiaomi.jr.app.mipush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.push.MessageDispatcher;
import com.norlatix.push.TtsSpeechHelper;
import com.xiaomi.jr.account.UserManager;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.utils.DeviceInfoUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageBroadcastReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushMessageBroadcastR";

    /**
     * Cancels the notification whose id is the app_name string resource id.
     */
    private void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.app_name);
    }

    /**
     * A null message is only logged. Any other message is reported as clicked before parsing, so
     * the report happens even when the content cannot be parsed.
     */
    private void handlePassthroughPushMessage(final Context context, MiPushMessage pushMessage) {
        if (pushMessage == null) {
            WalletLogger.info(TAG, "handlePassthroughPushMessage is called. but pushMessage = null");
            return;
        } else {
            MiPushClient.reportMessageClicked(context.getApplicationContext(), pushMessage);
        }

        // Anything thrown while parsing or starting the activity is printed and control falls
        // through to dispatch. This includes malformed JSON, or a null result from Gson that makes
        // message.type throw.
        try {
            OnlinePushMessage message = new Gson().fromJson(pushMessage.getContent(), OnlinePushMessage.class);
            Intent intent = null;
            if (PushUtils.isTopWindow(message.type)) {
                intent = new Intent(context.getApplicationContext(), TopPushMessageActivity.class);
            } else if (PushUtils.isBottomWindow(message.type)) {
                intent = new Intent(context.getApplicationContext(), BottomPushMessageActivity.class);
            }
            // If the type is neither window kind, or showing is not allowed, no activity starts
            // and the content is dispatched below.
            if (intent != null && PushUtils.canShowOnlineMessage()) {
                // OnlinePushMessage is Parcelable, so the parsed message travels to the activity
                // as an intent extra.
                intent.putExtra("com.xiaomi.jr.extra_online_message", message);
                // The context here is a receiver or application context, not an Activity, so
                // Android requires NEW_TASK to start an activity from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // a shown online message is not dispatched any further
                return;
            } else {
                MifiLog.v("unknown online push type:" + message.type);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached only when no window was shown, including after a parse failure.
        MessageDispatcher.dispatch(context, pushMessage.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        MifiLog.i("onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Each argument is null when the list is missing or too short. For example, a one-element
        // list gives cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = null;
        if ("register".equals(command)) {
            // Every branch treats result code 0 as success and otherwise logs the SDK's reason.
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.register_success);
                MiPushManager.subscribe(context);
                // For register, the first command argument is stored as the push registration id.
                DeviceInfoUtils.setPushRegId(cmdArg1);
            } else {
                log = context.getString(R.string.register_fail);
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.set_alias_success, cmdArg1);
            } else {
                log = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.unset_alias_success, cmdArg1);
            } else {
                log = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.subscribe_topic_success, cmdArg1);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.unsubscribe_topic_success, cmdArg1);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.set_account_success, cmdArg1);
            } else {
                log = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.unset_account_success, cmdArg1);
            } else {
                log = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                log = context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
                Message msg = Message.obtain();
                msg.what = 1;
                // arg1 is 0 when the two accept-time arguments are equal and 1 otherwise.
                msg.arg1 = cmdArg1.equals(cmdArg2) ? 0 : 1;
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // For any unrecognized command, the log line is just the SDK's reason text.
            log = message.getReason();
        }

        // Null or empty log text, such as an unknown command with no reason, produces no log line.
        if (!TextUtils.isEmpty(log)) {
            MifiLog.i(log);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        WalletLogger.info(TAG, "onNotificationMessageArrived is called. ");
        String text = message.getContent();
        String tts = message.getDescription();
        if (!TextUtils.isEmpty(text)) {
            // Only non-empty content is spoken, with the message description passed as the second
            // text.
            TtsSpeechHelper.speak(context.getApplicationContext(), text, tts);
        } else {
            WalletLogger.info("message.content is null. ");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        // A null message is logged; otherwise its content is dispatched, the same path a
        // pass-through message falls back to.
        if (message == null) {
            WalletLogger.info(TAG, "onNotificationMessageClicked is called. but pushMessage = null");
        } else {
            MessageDispatcher.dispatch(context, message.getContent());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MifiLog.v("onReceivePassThroughMessage is called. " + message.toString());
        // For a logged-out user the message is dropped entirely: it is not reported as clicked,
        // not shown, and not dispatched.
        if (!UserManager.getDefault().isLogin()) {
            return;
        }
        MifiLog.v("content:" + context.getString(R.string.recv_message, message.getContent()));
        handlePassthroughPushMessage(context, message);
    }

    // Bodies of the log calls that the log aspect wraps.
    static final void logInfo4(MiPushMessageBroadcastReceiver receiver, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.i(message, options);
    }

    /**
     * Like logInfo4, this forwards the text and options to MifiLog at info level; the receiver and
     * join point are unused.
     */
    static final void logInfo6(MiPushMessageBroadcastReceiver receiver, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.i(message, options);
    }

    /**
     * These verbose variants forward to MifiLog.v with the same arguments and ignore the receiver
     * and join point.
     */
    static final void logVerbose0(MiPushMessageBroadcastReceiver receiver, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.v(message, options);
    }

    static final void logVerbose2(MiPushMessageBroadcastReceiver receiver, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.v(message, options);
    }

    static final void logVerbose8(MiPushMessageBroadcastReceiver receiver, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.v(message, options);
    }
}
