/*
 * Registers the app with MiPush and controls which account or alias the device receives pushes
 * under. initialize creates notification channels, calls an optional PushHook and registers only
 * in the main process, then installs MiPushLogger in every process. subscribe and unsubscribe both
 * depend on AccountManager2.getXiaomiId. One hard-coded package name takes an exclusive ads alias
 * built from the account name, with delivery limited to 6:00–23:00. Any other package binds the id
 * as the user account. unsubscribe unbinds the account and drops every alias. An empty id is only
 * logged, through MifiLogAspect, using static join-point parts built in the static initializer.
 */
package com.xiaomi.jr.app.mipush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.ProcessUtils;
import com.xiaomi.jr.scaffold.SidebarConfig;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

/**
 * 推送管理
 */
public class MiPushManager {

    private static final String TAG = "MiPushManager";

    // ads alias 的前缀
    private static final String ADS_SDK_PREFIX = "com.xiaomi.miui.pushads.sdk";

    // 推送接受时间
    private static final int ACCEPT_START_HOUR = 6;

    private static final int ACCEPT_START_MINUTE = 0;

    /**
     * Together with the start constants this gives a delivery window of 6:00 to 23:00.
     */
    private static final int ACCEPT_END_HOUR = 23;

    private static final int ACCEPT_END_MINUTE = 0;


    /**
     * 初始化小米推送sdk
     */
    public static void initialize(Context context) {
        // Channels, the hook and push registration happen only in the main process; every process,
        // main or not, still installs MiPushLogger.
        if (isMainProcess(context)) {
            // 通知渠道的适配
            createNotificationChannels(context);

            // The hook is read once, so onInitialize and createPushClient come from the same
            // instance; without a hook, registration uses a default PushConfiguration.
            PushHookRegistry.PushHook hook = PushHookRegistry.getHook();
            if (hook != null) {
                // Runs before createPushClient and registerPush.
                hook.onInitialize();
            }

            // 注册推送
            MiPushClient.registerPush(context,
                    SidebarConfig.selectedItemName,
                    SidebarConfig.selectedItemUrl,
                    hook != null ? hook.createPushClient(context) : new PushConfiguration());
        }
        // log
        Logger.setLogger(context, new MiPushLogger());
    }

    /**
     * 按 xiaomi id 设置推送
     */
    private static void setPushAlias(Context context, String account) {
        // Binds the device to the given account with a null category argument.
        MiPushClient.setUserAccount(context, account, null);
    }

    public static void subscribe(Context context) {
        // The id is read on every call rather than cached, so the current login decides the
        // branch.
        String account = AccountManager2.getXiaomiId();

        // TextUtils.isEmpty treats a null id and an empty id the same; either one only logs.
        if (!TextUtils.isEmpty(account)) {
            // 按包名区分处理方式
            if ("com.norlatix.wallet".equals(context.getPackageName())) {
                // This branch uses the account name from AccountUtils, not the id, so here the id
                // only decides whether anything is subscribed.
                subscribeAdsAlias(context);
            } else {
                setPushAlias(context, account);
            }

        }
        else {
            try {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(SUBSCRIBE_LOG_POINT, null, null, "subscribe xiaomi id is null", options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                // The method is static, so the join point has a null this and target, and the
                // closure gets flag 0 where MiPushLogger passes 4096.
                aspect.aroundCallAutoTaggedMifiLog(new SubscribeLogClosure(new Object[]{"subscribe xiaomi id is null", options, joinPoint}).linkClosureAndJoinPoint(0));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    /**
     * Body run by SubscribeLogClosure; only message and options reach MifiLog.i.
     */
    static final void logSubscribeInfo(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    /**
     * setPushTopic对推送进行分组
     */
    private static void setPushTopic(Context context, String account) {
        // Removes the account binding through unsetUserAccount; unsubscribe calls it before
        // clearing aliases.
        MiPushClient.unsetUserAccount(context, account, null);
    }

    private static void unsetAllAliases(Context context) {
        if (context == null) {
            return;
        }
        // Aliases are fetched from the SDK at call time, so every alias set earlier, including the
        // ads alias, is removed.
        List<String> aliases = MiPushClient.getAllAlias(context);
        for (String alias : aliases) {
            if (!TextUtils.isEmpty(alias)) {
                // Only the last two characters are logged; e.g. alias abcdef is logged as **ef.
                WalletLogger.info(TAG, "unsetAllAlias alias = **" + alias.substring(alias.length() - 2, alias.length()));
                MiPushClient.unsetAlias(context, alias, null);
            }
        }
    }

    /**
     * Without an id, push state is left untouched; otherwise the account is unbound first, then
     * every alias.
     */
    public static void unsubscribe(Context context) {
        String account = AccountManager2.getXiaomiId();

        if (!TextUtils.isEmpty(account)) {
            setPushTopic(context, account);
            // 注销所有 alias
            unsetAllAliases(context);
        }
        else {
            try {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(UNSUBSCRIBE_LOG_POINT, null, null, "unsubscribe xiaomi id is null", options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                aspect.aroundCallAutoTaggedMifiLog(new UnsubscribeLogClosure(new Object[]{"unsubscribe xiaomi id is null", options, joinPoint}).linkClosureAndJoinPoint(0));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

    }

    static final void logUnsubscribeInfo(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    private static boolean isMainProcess(Context context) {
        return ProcessUtils.isMainProcess(context);
    }


    // -------------------------- ads push ----------------------------------


    /**
     * 设置本地专属 alias
     */
    public static void subscribeAdsAlias(Context context) {
        // A null context returns before any alias or accept-time change.
        if (context == null) {
            return;
        }

        String alias = buildAdsAlias();
        // No account name means no alias, so existing aliases and the accept time are left as they
        // were.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        // Clears every other alias, then sets this one.
        setExclusiveAlias(context, alias);

        // 限制用户推送接受时间
        setAcceptTime(context, ACCEPT_START_HOUR, ACCEPT_START_MINUTE, ACCEPT_END_HOUR, ACCEPT_END_MINUTE, null);
    }

    /**
     * 建立 alias
     */
    private static String buildAdsAlias() {
        String accountName = AccountUtils.getAccountName();
        // A null or empty account name yields an empty string, which subscribeAdsAlias treats as
        // no alias.
        if (TextUtils.isEmpty(accountName)) {
            return "";
        }

        // No separator is added: account name abc gives com.xiaomi.miui.pushads.sdkabc.
        return ADS_SDK_PREFIX + accountName;
    }

    /**
     * 只保留本地 alias
     */
    private static void setExclusiveAlias(Context context, String alias) {
        // Unsetting runs first; with a null context it is skipped and isValidAlias below also
        // fails, so nothing changes.
        if (context != null) {
            unsetOtherAliases(context, alias);
        }

        // context 或 alias 无效时不设置
        if (isValidAlias(context, alias)) {
            WalletLogger.info(TAG, "setAlias alias = **" + alias.substring(alias.length() - 2, alias.length()));
            MiPushClient.setAlias(context, alias, null);
        }
    }

    /**
     * 判断上下文和 alias 是否有效
     */
    private static boolean isValidAlias(Context context, String alias) {
        // Checks only for null, not emptiness; on the single call path here, subscribeAdsAlias has
        // already rejected an empty alias.
        return (context != null && alias != null);
    }

    /**
     * 删除本地 alias 以外的所有 alias; alias 为空时删除所有 alias
     */
    private static void unsetOtherAliases(Context context, String alias) {
        if (TextUtils.isEmpty(alias)) {
            unsetAllAliases(context);
            return;
        }
        if (context == null) {
            return;
        }
        List<String> aliases = MiPushClient.getAllAlias(context);
        // E.g. reported aliases [a, b, x] with alias x: a and b are unset, while x and any empty
        // entries are kept.
        for (String unsetAlias : aliases) {
            // 跳过本地 alias
            if (!TextUtils.isEmpty(unsetAlias) && !TextUtils.equals(unsetAlias, alias)) {
                WalletLogger.info(TAG, "unsetOtherAlias alias = **" + unsetAlias.substring(unsetAlias.length() - 2, unsetAlias.length()));
                MiPushClient.unsetAlias(context, unsetAlias, null);
            }
        }
    }

    /**
     * 限制用户推送接受时间
     * @param startHour      小时
     * @param startMinute    分
     * @param alias         空则对用户所有的alias生效
     */
    private static void setAcceptTime(Context context, int startHour, int startMinute,
                                      int endHour, int endMinute, String alias) {
        if (context != null) {
            WalletLogger.info(TAG, "setAcceptTime: " + startHour + ":" + startMinute + "~" + endHour + ":" + endMinute);
            // Values pass straight to the SDK; subscribeAdsAlias sends 6, 0, 23, 0 and a null
            // alias.
            MiPushClient.setAcceptTime(context, startHour, startMinute, endHour, endMinute, alias);
        }
    }

    private static void createNotificationChannel(Context context, String channelId,
                                                   String channelName, String description) {
        // Notification channels exist only from API 26 (Android O); below that this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance; every caller in this class passes a null description.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Android allows this call again with the same id on each main-process start, and an
            // existing channel keeps the user's settings.
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * 针对 8.0 及以上创建通知渠道
     */
    private static void createNotificationChannels(Context context) {
        // 个人消息
        createNotificationChannel(context, "personal",
                context.getString(R.string.channel_personal), null);

        // 权益通知
        createNotificationChannel(context, "welfare",
                context.getString(R.string.channel_welfare), null);

        // 系统通知
        createNotificationChannel(context, "system",
                context.getString(R.string.channel_system), null);

        // 通知
        createNotificationChannel(context, "notice",
                context.getString(R.string.channel_notice), null);

        // 活动消息
        createNotificationChannel(context, "activity",
                context.getString(R.string.channel_activity), null);
    }

    /**
     * Static parts for the MifiLog.i calls in subscribe and unsubscribe; the static initializer at
     * the end of the class sets them before any static method runs.
     */
    private static JoinPoint.StaticPart SUBSCRIBE_LOG_POINT;
    private static JoinPoint.StaticPart UNSUBSCRIBE_LOG_POINT;

    private static void initLogPoints() {
        Factory factory = new Factory("MiPushManager.java", MiPushManager.class);
        // The signatures describe MifiLog.i(String, String[]), matching the message and options
        // that subscribe and unsubscribe pass to makeJP.
        SUBSCRIBE_LOG_POINT = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 53);
        UNSUBSCRIBE_LOG_POINT = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 67);
    }

    static {
        initLogPoints();
    }

    // 将异常原样抛出，不需声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
