/*
 * Helpers for the wallet app that post notifications, create home-screen shortcuts, start
 * services, detect and restore a hidden launcher icon, and prepare payment passwords and request
 * parameters for the server. Payment password protection and parameter encryption both read the
 * per-api "encryptPriority" value from the session storage and pick a scheme from it. Parameter
 * encryption and result decryption share the CERTIFICATE constant with a MessageCrypto instance
 * supplied by the caller. The icon-hidden check and the icon restore both go through one launcher
 * content-provider call, and the restore dialog is rate-limited by a timestamp kept in shared
 * preferences.
 */
package com.norlatix.wallet.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.gm.Sm2Utils;
import com.norlatix.common.gm.Sm3Utils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.BundleUtils;
import com.norlatix.common.util.RSAUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.platform.R;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.dialog.DialogManager;

import java.security.PublicKey;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletUtils {
    private static final String TAG = "WalletUtils";

    /**
     * Notification channel id. buildNotification creates the channel on its first use on Android
     * 8.0 and later.
     */
    private static final String CHANNEL_ID = "channel_norlatix";

    /**
     * Base64 certificate passed as the certificate argument to MessageCrypto in both
     * getEncryptedInfo and decryptResult, so both directions use the same value.
     */
    private static final String CERTIFICATE = "MIIDazCCAxCgAwIBAgIFRWJJECIwDAYIKoEcz1UBg3UFADBcMQswCQYDVQQGEwJDTjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRswGQYDVQQDDBJDRkNBIEFDUyBTTTIgT0NBMzEwHhcNMjIwODAyMDgzOTM3WhcNMjcwODAyMDgzOTM3WjCBnjELMAkGA1UEBhMCQ04xGzAZBgNVBAoMEkNGQ0EgQUNTIFNNMiBPQ0EzMTETMBEGA1UECwwKQ0ZDQSBPQ0EzMTEZMBcGA1UECwwQT3JnYW5pemF0aW9uYWwtMTFCMEAGA1UEAww5Q0ZDQUDmjbfku5jnnb/pgJrogqHku73mnInpmZDlhazlj7hATjkxMTUwMTAwNTY2OTE2ODI3WEA0MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEZZRKj0g9ESzQlrns4Iv6TkedO6Gm6ANywByNo0T+hm2gpQnWH7GiL4I8TnJLPeVtYd68cJQ1ROfq0u4XoN6eGKOCAXgwggF0MGwGCCsGAQUFBwEBBGAwXjAoBggrBgEFBQcwAYYcaHR0cDovL29jc3AuY2ZjYS5jb20uY24vb2NzcDAyBggrBgEFBQcwAoYmaHR0cDovL2NybC5jZmNhLmNvbS5jbi9vY2EzMS9vY2EzMS5jZXIwHwYDVR0jBBgwFoAUCNjRJsRIfZzsrJjp8X9iuYDOqUUwDAYDVR0TAQH/BAIwADBIBgNVHSAEQTA/MD0GCGCBHIbvKgEEMDEwLwYIKwYBBQUHAgEWI2h0dHA6Ly93d3cuY2ZjYS5jb20uY24vdXMvdXMtMTQuaHRtMD0GA1UdHwQ2MDQwMqAwoC6GLGh0dHA6Ly9jcmwuY2ZjYS5jb20uY24vb2NhMzEvU00yL2NybDIzMTEuY3JsMA4GA1UdDwEB/wQEAwIGwDAdBgNVHQ4EFgQUTT4pst1q6wGS6iSutAfmAbBzoh4wHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMAwGCCqBHM9VAYN1BQADRwAwRAIgQc1+7lOb07ns0xBKcu0QT2XZWQvq/9iYVudWKfHc3eoCIFXBPNTBoUgAKWBzOUzo9q0akc/ygRLjmmzMdp5by3CN";

    public static void showNotification(Context context, String title, String content,
            PendingIntent contentIntent, PendingIntent deleteIntent) {
        // title and content are both required for notification
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(context, title, content, contentIntent, deleteIntent);
        // The id comes from AppUtils.nextSequence rather than a constant, so notifications with
        // different ids stack instead of replacing one another.
        int notifyID = AppUtils.nextSequence();
        nm.notify(notifyID, notification);
        // Reports the posted notification, with its id, to the analytics push tracker.
        PushAutoTrackHelper.onNotify(nm, notifyID, notification);
    }

    public static boolean isNorlatixApp(Context context) {
        return TextUtils.equals("com.norlatix.wallet", context.getPackageName());
    }

    public static void restoreHiddenAppIcon(Context context) {
        callHomeAppHide(context, "restoreHiddenApp");
    }

    /**
     * Prompts the user to restore a hidden launcher icon. It runs only in the wallet package, at
     * most once per 24 hours.
     */
    public static void checkRestoreDesktopIcon(Context context) {
        if (!isNorlatixApp(context)) {
            return;
        }

        // The launcher query runs through ThreadUtils.executeWithCallback, and its boolean result
        // is handed to the callback, which builds and shows the dialog.
        ThreadUtils.executeWithCallback(
                () -> isAppHidden(context),
                isHidden -> {
                    if (!isHidden) {
                        return;
                    }

                    // A missing key returns 0, so on first use now - 0 is always at least a day
                    // and the dialog is shown.
                    long lastShowTime = SharedPrefsUtils.getLong3(context,
                            "user_settings", "restoreDesktopIconTime", 0L);
                    long now = System.currentTimeMillis();
                    // show the dialog at most once a day
                    if (now - lastShowTime < 86400000L) {
                        return;
                    }

                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitleRes(R.string.norlatix_restore_desktop_dialog_title)
                            .setMessageRes(R.string.norlatix_restore_desktop_dialog_content)
                            .setCancelable3(false)
                            .setPositiveButton(R.string.norlatix_restore_desktop_dialog_button_confirm,
                                    (dialogInterface, which) -> {
                                        restoreHiddenAppIcon(context);
                                        dialogInterface.dismiss();
                                        EventTracker.trackClick("norlatix_restore_desktop_icon_dialog", "confirm");
                                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                                    })
                            .setNegativeButton(R.string.norlatix_restore_desktop_dialog_button_refuse,
                                    (dialogInterface, which) -> {
                                        dialogInterface.dismiss();
                                        EventTracker.trackClick("norlatix_restore_desktop_icon_dialog", "cancel");
                                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                                    })
                            .create();
                    DialogManager.showDialog(dialog, context, "norlatix_restore_desktop_icon_dialog");
                    MifiLog.d("show restore desktop icon dialog, at: " + now);
                    // The time is stored as soon as the dialog is shown, whatever the user picks.
                    // A refusal therefore also suppresses the dialog for the next 24 hours.
                    SharedPrefsUtils.putLong(context,
                            "user_settings", "restoreDesktopIconTime", now);
                    EventTracker.trackViewEvent("dialogPage",
                            "norlatix_restore_desktop_icon_dialog");
                }
        );
    }

    /**
     * Builds an auto-cancelling notification whose large icon is decoded from DeviceInfo's app
     * icon resource and whose ticker and title are both the title.
     */
    public static Notification buildNotification(Context context, String title, String content,
            PendingIntent contentIntent, PendingIntent deleteIntent) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                DeviceInfo.getInstance().getAppIconRes());

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.norlatix_ic_norlatix_status_bar)
                .setLargeIcon(icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true);

        // Channels exist only on Android 8.0 and later. On older versions the builder is used
        // without a channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            // The channel is created only when it does not exist yet, so user changes to an
            // existing channel are not overwritten.
            if(channel == null) {
                String name = context.getResources().getString(R.string.norlatix_wallet_app_name);
                channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(name);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return builder.build();
    }

    /**
     * Prepends the result of Sm3Utils.hash(password) to the api name and encrypts that string with
     * the SM2 key. It returns null when the key string can't be parsed.
     */
    private static String encryptPassSm2(String api, String password, String sm2PublicKey) {
        String prefix = Sm3Utils.hash(password);

        PublicKey publicKey = Sm2Utils.parsePublicKey(sm2PublicKey);
        if (publicKey == null) {
            return null;
        }

        return Sm2Utils.encrypt(prefix + api, publicKey);
    }

    /**
     * Encrypts the raw password followed by the api name, not a hash. It returns null when the RSA
     * key can't be parsed.
     */
    private static String encryptPassRsa(String api, String password, String publicKey) {
        PublicKey pubKey = RSAUtils.parsePublicKey(publicKey);
        if (pubKey == null) {
            return null;
        }
        String input = password + api;
        return RSAUtils.encrypt(pubKey, input);
    }

    /**
     * Chooses the password scheme from the api's stored "encryptPriority". "CFCA_SIP" and
     * "SM2_SM3" select their own branches, and any other value, including a missing one, falls to
     * the RSA branch labelled "RSA_DOUBLE_MD5". Every branch sets "encrypted" to true. When a key
     * can't be parsed, "payPass" is put as null.
     */
    public static Params buildEncryptedParams(String api, String password, Session session) {
        Params p = new Params();
        String encryptPriority = session.getStorage().getString(api, "encryptPriority");
        if (TextUtils.equals(encryptPriority, "CFCA_SIP")) {
            p.put("encryptedMethod", "CFCA_SIP");
            // In this branch the password is expected to arrive already processed as
            // "pass;clientRandom", and it is split rather than encrypted here.
            Pair<String, String> pair = splitPayPass(password);
            p.put("payPass", pair.first);
            p.put("clientRandom", pair.second);
            p.put("encrypted", true);
        } else if (TextUtils.equals(encryptPriority, "SM2_SM3")) {
            String sm2PublicKey = session.getStorage().getString(api, "sm2PubKey");
            p.put("encryptedMethod", "SM2_SM3");
            p.put("payPass", encryptPassSm2(api, password, sm2PublicKey));
            p.put("encrypted", true);
        } else {
            String pubKey = session.getStorage().getString(api, "pubKey");
            p.put("encryptedMethod", "RSA_DOUBLE_MD5");
            p.put("payPass", encryptPassRsa(api, password, pubKey));
            p.put("encrypted", true);
        }

        return p;
    }

    /**
     * Splits "pass;clientRandom" into its two parts.
     */
    public static Pair<String, String> splitPayPass(String payPass) {
        // An empty or null input yields two empty strings instead of throwing.
        if (TextUtils.isEmpty(payPass)) {
            return new Pair<>("", "");
        }
        // Only the first two parts are used. For example, "a;b;c" gives ("a", "b"), "abc;" gives
        // ("abc", "") because split drops trailing empty parts, and ";x" gives ("", "x").
        String[] parts = payPass.split(";");
        String pass = parts[0];
        String clientRandom = parts.length > 1 ? parts[1] : "";
        return new Pair<>(pass, clientRandom);
    }

    private static void logStartServiceFailed() {
        TrackingUtils.recordEvent("startServiceFailed");
    }

    /**
     * Any exception from startService, such as the IllegalStateException Android 8.0+ throws for
     * background starts, is logged with the SDK level and recorded as a "startServiceFailed" event
     * instead of propagating.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.d("startService", "start service failed, version: " + Build.VERSION.SDK_INT, e);
            logStartServiceFailed();
        }
    }

    /**
     * Calls the launcher's app-hide content provider with this app's package, launcher activity
     * and serial "0". The method name selects the operation, and the provider's Bundle is
     * returned, or null if the call throws.
     */
    private static Bundle callHomeAppHide(Context context, String method) {
        try {
            Uri uri = Uri.parse("content://com.miui.home.app.hide");
            Bundle arg = new Bundle();
            arg.putString("packageName", "com.norlatix.wallet");
            arg.putString("activityName", "com.xiaomi.jr.app.MiFinanceActivity");
            arg.putString("serialNumber", "0");
            return context.getContentResolver().call(uri, method, null, arg);
        } catch (Exception e) {
            MifiLog.d("resolve home app hide result failed", e);
            return null;
        }
    }

    public static boolean isAppHidden(Context context) {
        try {
            Bundle bundle = callHomeAppHide(context, "isAppHidded");
            // The icon counts as hidden only when the provider returns the string "true" under
            // "result". A null bundle or any other value means not hidden.
            return bundle != null && TextUtils.equals(bundle.getString("result"), "true");
        } catch (Exception e) {
            MifiLog.d("resolve app desktop icon hidden failed", e);
        }
        return false;
    }

    /**
     * Cancels all notifications of this app.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * On Android 8.0 and later this asks the launcher to pin the shortcut and shows the success
     * toast only when the request is accepted. Nothing happens if pinning isn't supported.
     */
    public static void createShortcut(Context context, String id, int resId, String label, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if (shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                        .setIcon(Icon.createWithResource(context, resId))
                        .setShortLabel(label)
                        .setIntent(intent)
                        .build();
                boolean success = shortcutManager.requestPinShortcut(info, null);
                if (success) {
                    AppUtils.showShortToastRes(context, R.string.norlatix_shortcut_create_success);
                }
            }
        } else {
            // Before Android 8.0 the legacy install-shortcut broadcast is sent and the toast is
            // shown unconditionally, since the broadcast reports no result.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // Asks the launcher not to add a second copy when a shortcut with the same name
            // already exists.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, resId));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcutIntent);
            AppUtils.showShortToastRes(context, R.string.norlatix_shortcut_create_success);
        }
    }

    /**
     * Returns the map to send for the api. Empty params are returned unchanged, and encryption is
     * attempted only when the priority is "CFCA_SIP" and a MessageCrypto is given.
     */
    public static Map<String, Object> getEncryptedInfo(Session session, String api,
            Params params, MessageCrypto messageCrypto) {
        if (params.isEmpty()) {
            return params.getMap();
        }

        Params result = null;

        String encryptedData = null;
        String encryptPriority = session.getStorage().getString(api, "encryptPriority");
        if (TextUtils.equals("CFCA_SIP", encryptPriority) && messageCrypto != null) {
            JSONObject jsonObject = toJsonObject(params);
            byte[] buffer = null;
            try {
                // The params are serialised through toJsonObject, encoded to bytes with the
                // default charset, encrypted against CERTIFICATE, and Base64-encoded without line
                // wraps so the value stays on one line.
                buffer = messageCrypto.encryptMessage(jsonObject.toString().getBytes(), CERTIFICATE);
                encryptedData = Base64.encodeToString(buffer, Base64.NO_WRAP);
            } catch (com.lorvatix.mobile.messagecrypto.MessageCryptoException e) {
                WalletLogger.error(TAG, "GM encrypt params failed", e);
                return new Params().getMap();
            }
        }

        if (!TextUtils.isEmpty(encryptedData)) {
            result = new Params();
            // On success the sent map holds only the single key "encryptInfo" in place of every
            // original parameter.
            result.put("encryptInfo", encryptedData);
        }

        // When the CFCA_SIP path is not taken, or encryption yields empty output, the original
        // params go out unencrypted, so callers cannot tell from the map alone whether
        // encryption happened. A failed encryption returns an empty map instead.
        return (result != null) ? result.getMap() : params.getMap();
    }

    /**
     * Decrypt result data.
     */
    public static Bundle decryptResult(Session session, String api, String resultData, MessageCrypto messageCrypto) {
        // Returns null for empty input, for a priority other than "CFCA_SIP", when decryption
        // throws, and when the decrypted text is empty or not a JSON object.
        if (TextUtils.isEmpty(resultData)) {
            return null;
        }

        String encryptPriority = session.getStorage().getString(api, "encryptPriority");

        String decodedData = null;
        if (TextUtils.equals("CFCA_SIP", encryptPriority)) {
            try {
                // The result string is passed to decryptMessage as it is, without Base64-decoding
                // it first.
                byte[] buffer = messageCrypto.decryptMessage(CERTIFICATE, resultData);
                decodedData = new String(buffer);
            } catch (com.lorvatix.mobile.messagecrypto.MessageCryptoException e) {
                WalletLogger.error(TAG, "GM decode params failed", e);
            }
        }

        if (!TextUtils.isEmpty(decodedData)) {
            try {
                // A JSON parse error is swallowed, and the method falls through to return null.
                return BundleUtils.fromJson(new org.json.JSONObject(decodedData));
            } catch (JSONException e) {
            }
        }

        return null;
    }

    /**
     * Turns params into a JSON object for encryption. Null or empty params give null. Integer and
     * Boolean values become strings, for example 5 becomes "5" and true becomes "true". Values of
     * any other type are left out.
     */
    public static JSONObject toJsonObject(Params params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            Map<String, Object> map = params.getMap();
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                Object object = map.get(key);
                if (object instanceof Integer) {
                    jsonObject.put(key, object.toString());
                } else if (object instanceof Boolean) {
                    jsonObject.put(key, object.toString());
                } else if (object instanceof String) {
                    // a string that is not valid JSON is put as plain text
                    try {
                        // A string that parses as a JSON object is nested as an object rather than
                        // as escaped text, so a value of "{\"a\":1}" goes out as {"a":1}.
                        jsonObject.put(key, new JSONObject(object.toString()));
                    } catch (Exception e) {
                        jsonObject.put(key, object.toString());
                    }
                }
            }
            return jsonObject;
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Bodies that the log closures (LogErrorTask, LogWarningTask, LogMessageTask) run: the
     * message goes to the log under the first tag, or under "WalletUtils" when none is given.
     */
    static void logThrowableError(String message, Throwable throwable, String[] tags,
            org.aspectj.lang.JoinPoint joinPoint) {
        // The joinPoint argument is not read. The tag is the first entry of tags, or "WalletUtils"
        // as chosen by logTag.
        Log.e(logTag(tags), message, throwable);
    }

    static void logThrowableDebug(String message, Throwable throwable, String[] tags,
            org.aspectj.lang.JoinPoint joinPoint) {
        Log.d(logTag(tags), message, throwable);
    }

    static void logMessage(String message, String[] tags, org.aspectj.lang.JoinPoint joinPoint) {
        Log.d(logTag(tags), message);
    }

    /**
     * The launcher skips its sign-in on start when no network is up: the sign-in could not reach the server.
     */
    public static boolean shouldSkipLogin(Context context) {
        // Reports true when there is no ConnectivityManager, no active network, or an active
        // network that is not connected.
        android.net.ConnectivityManager cm =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    private static String logTag(String[] tags) {
        // Only the first entry is checked. For example, null or {} gives "WalletUtils", {"", "x"}
        // gives "WalletUtils", and {"Pay"} gives "Pay".
        return tags != null && tags.length > 0 && !TextUtils.isEmpty(tags[0]) ? tags[0] : "WalletUtils";
    }
}
