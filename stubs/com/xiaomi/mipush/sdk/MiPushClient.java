// Stand-in for the MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient. There is no push service
// here: registration, aliases and accounts are kept in the app's preferences, and each command
// is answered to the app's PushMessageReceiver as the service would answer it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_stub";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey, PushConfiguration configuration) {
        String regId = prefs(context).getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs(context).edit().putString("reg_id", regId).putString("app_id", appId).apply();
        }
        answer(context, "register", regId);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet("aliases", new HashSet<>()));
        aliases.add(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        answer(context, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet("aliases", new HashSet<>()));
        aliases.remove(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        answer(context, "unset-alias", alias);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("aliases", new HashSet<>()));
    }

    public static void setUserAccount(Context context, String account, String category) {
        prefs(context).edit().putString("account", account).apply();
        answer(context, "set-account", account);
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        prefs(context).edit().remove("account").apply();
        answer(context, "unset-account", account);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        prefs(context).edit().putString("accept_time", startHour + ":" + startMin + "-" + endHour + ":" + endMin).apply();
        answer(context, "accept-time", startHour + ":" + startMin, endHour + ":" + endMin);
    }

    /**
     * This stub ignores the click and sends nothing, unlike the real MiPush client, which reports
     * the clicked message to the push service.
     */
    public static void reportMessageClicked(Context context, MiPushMessage message) {
    }

    /**
     * Sends the command result to the app's receiver of com.xiaomi.mipush.RECEIVE_MESSAGE.
     */
    private static void answer(Context context, String command, String... args) {
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", new MiPushCommandMessage(command, 0, null, Arrays.asList(args)));
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            context.sendBroadcast(explicit);
        }
    }
}
