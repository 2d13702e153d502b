/*
 * Wraps the external card-service app named by PACKAGE_NAME for the rest of the wallet. It builds
 * explicit intents that open screens in that app, and it gates features on the app's installed
 * version code and on the client type and feature bits reported by TsmFeatureManager. It also
 * makes blocking calls through the MiTsmManager singleton: each one waits on the returned future
 * for a bounded time, reads "key_result_code" from the result Bundle and turns it into a
 * CardResult, a boolean or an int. Failures are logged rather than thrown, except in getCardsState
 * and getTransCardState, which pass exceptions on to the caller.
 */
package com.norlatix.tsm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.tsm.model.CardResult;
import com.norlatix.tsm.model.CplcResult;
import com.norlatix.tsm.model.EnrollRequest;
import com.norlatix.tsm.model.LoadRequest;
import com.miui.tsmclientsdk.MiTsmConstants;
import com.miui.tsmclientsdk.MiTsmManager;
import com.norlatix.fingerprint.sdk.common.ReflectUtils;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class TsmUtils {
    private static String TAG = "TSM_Utils";

    public static final String PACKAGE_NAME = "com.miui.dalmedor";
    private static final String ACTION_SET_DOUBLE_PRESS_POWER =
            "com.miui.dalmedor.action.SET_DOUBLE_PRESS_POWER";

    /**
     * Thresholds compared against the installed app's versionCode; every gate below uses "at
     * least" except the 105 check, which is strictly greater.
     */
    private static final int VERSION_105 = 105;
    private static final int VERSION_33 = 33;
    private static final int VERSION_28 = 28;
    private static final int VERSION_26 = 26;
    private static final int VERSION_22 = 22;
    private static final int VERSION_18 = 18;
    private static final int VERSION_11 = 11;

    /**
     * Timeouts in milliseconds for waiting on service futures: 2 s for getCplcData, 10 s for state
     * queries and card management, and 60 s as the fallback whenever a caller passes a timeout
     * that is not positive.
     */
    private static final int SHORT_TIMEOUT_MILLIS = 2 * 1000;
    private static final int DEFAULT_TIMEOUT_MILLIS = 10 * 1000;
    private static final int LONG_TIMEOUT_MILLIS = 60 * 1000;

    /**
     * Compared by exact string match with DeviceInfo.getDevice() in isSupportedDevice, and only on
     * SDK levels above O.
     */
    private static final String[] SUPPORTED_DEVICES = new String[]{"cetus"};

    private TsmUtils() {
    }

    /**
     * Returns 0 when the package lookup throws, for instance when the app is not installed, so
     * every version gate evaluates false and isTsmInstalled reports false; the logged value is
     * still 0 at that point.
     */
    private static int getTsmVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
        } catch (Exception e) {
            WalletLogger.debug(TAG, "getTsmVersionCode:" + versionCode, e);
        }

        return versionCode;
    }

    /**
     * Tests bit 0x100 of the feature code: a code of 0x1A0 has the bit set and yields true, while
     * 0x0A0 yields false.
     */
    public static boolean isSmartCardSettingSupported(Context context) {
        int features = TsmFeatureManager.getInstance().getFeatureCode(context);
        boolean support = (features & 0x100) != 0;
        WalletLogger.debug(TAG, "support smart card setting : " + support);
        return support;
    }

    /**
     * Extras may carry "key_intent_flags"; a non-zero value is OR-ed into the intent flags, and
     * then all extras, including that key, are copied. A missing key reads as 0, so no flags are
     * added.
     */
    public static Intent getIssueMifareEntranceIntent(Bundle extra) {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME);
        intent.setData(Uri.parse("https://card-app.example?action=issue&type=MIFARE_ENTRANCE"
                + "&source_channel=norlatix"));
        if (extra != null) {
            int flags = extra.getInt("key_intent_flags");
            if (flags != 0) {
                intent.addFlags(flags);
            }
            intent.putExtras(extra);
        }
        return intent;
    }

    /**
     * Unlike the issue intents, flags in the extras are not applied here; the bundle is only
     * copied.
     */
    public static Intent getNorlatixListIntent(Bundle extra) {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME);
        intent.setData(Uri.parse("dalmedor://card?type=BANKCARD&"
                + "action=norlatix_list&source_channel=miwallet"));
        if (extra != null) {
            intent.putExtras(extra);
        }
        return intent;
    }

    /**
     * Bank card listing and the norlatix list share one intent.
     */
    public static Intent getBankCardListIntent(Bundle extra) {
        return getNorlatixListIntent(extra);
    }

    public static Intent getIssueBankCardIntent(Bundle extra) {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME);
        intent.setData(Uri.parse("https://card-app.example?action=issue&type=BANKCARD"
                + "&source_channel=norlatix"));
        if (extra != null) {
            int flags = extra.getInt("key_intent_flags");
            if (flags != 0) {
                intent.addFlags(flags);
            }
            intent.putExtras(extra);
        }
        return intent;
    }

    /**
     * No action is set, unlike getUniSettingsIntent, which uses VIEW; resolution rests on the
     * package and data alone.
     */
    public static Intent getSettingsIntent() {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME);
        intent.setData(Uri.parse("https://card-app.example?action=settings"));
        return intent;
    }

    public static Intent getUniSettingsIntent() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage(PACKAGE_NAME);
        intent.setData(Uri.parse("https://card-app.example?action=uni_settings&type=0&source_channel=wallet"));
        return intent;
    }

    /**
     * Needs both a version code of at least 18 and client type 101 or 102, so version 20 with
     * client type 103 returns false. The checks for 11, 28 and above 105 follow the same pattern.
     */
    public static boolean isSupportedClientVersionAtLeast18(Context context) {
        int clientType = TsmFeatureManager.getInstance().getClientType(context);
        return getTsmVersionCode(context) >= VERSION_18 && (clientType == 102 || clientType == 101);
    }

    public static boolean isSupportedClientVersionAbove105(Context context) {
        int clientType = TsmFeatureManager.getInstance().getClientType(context);
        // Strictly greater: version 105 itself fails and 106 passes.
        return getTsmVersionCode(context) > VERSION_105 && (clientType == 102 || clientType == 101);
    }

    public static boolean isSupportedClientVersionAtLeast11(Context context) {
        int clientType = TsmFeatureManager.getInstance().getClientType(context);
        return getTsmVersionCode(context) >= VERSION_11 && (clientType == 102 || clientType == 101);
    }

    public static boolean isTsmVersionAtLeast33(Context context) {
        return getTsmVersionCode(context) >= VERSION_33;
    }

    /**
     * True for versions 22 through 25; 26 is excluded.
     */
    public static boolean isTsmVersionInRange22To26(Context context) {
        int versionCode = getTsmVersionCode(context);
        return versionCode < VERSION_26 && versionCode >= VERSION_22;
    }

    public static boolean isSupportedClientVersionAtLeast28(Context context) {
        int clientType = TsmFeatureManager.getInstance().getClientType(context);
        return getTsmVersionCode(context) >= VERSION_28 && (clientType == 102 || clientType == 101);
    }

    public static boolean isClientType103(Context context) {
        return TsmFeatureManager.getInstance().getClientType(context) == 103;
    }

    /**
     * Requires an SDK level above O (API 27 or later) and an exact device-name match; older
     * releases always return false.
     */
    public static boolean isSupportedDevice() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            String deviceName = DeviceInfo.getDevice();
            for (String name : SUPPORTED_DEVICES) {
                if (name.equals(deviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The service signals availability with a return value of 0; any other value, or an exception,
     * yields false.
     */
    public static boolean isTsmServiceAvailable(Context context) {
        boolean isServiceAvailable = false;
        try {
            isServiceAvailable = (0 == MiTsmManager.getInstance()
                    .isTSMServiceAvailable(context));
        } catch (Exception e) {
            WalletLogger.debug(TAG, "isTSMServiceAvailable failed", e);
        }
        WalletLogger.debug(TAG, "isTSMServiceAvailable " + isServiceAvailable);
        return isServiceAvailable;
    }

    /**
     * Relies on getTsmVersionCode returning 0 when the package lookup fails.
     */
    public static boolean isTsmInstalled(Context context) {
        return getTsmVersionCode(context) > 0;
    }

    /**
     * Returns true for result code 0 or 1010006 and in that case also asks the service to sync
     * bank-card status. A bundle without the key reads as 0 and so counts as available. A timeout
     * or any other exception is logged and yields false.
     */
    public static boolean isNfcBankCardAvailable(Context context) {
        boolean cardChanged = false;
        MiTsmManager manager = MiTsmManager.getInstance();
        try {
            Bundle result = manager.isBankCardAvailable(context)
                    .getResult(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            int resultCode = result.getInt("key_result_code");
            cardChanged = (resultCode == 0 || resultCode == 1010006);
            if (cardChanged) {
                syncNfcBleCardState(context);
            }
        } catch (Exception e) {
            WalletLogger.error(TAG, "isNfcBankCardAvailable error", e);
        }
        return cardChanged;
    }

    /**
     * Sync failures are only logged, so they never change the value isNfcBankCardAvailable
     * returns.
     */
    private static void syncNfcBleCardState(Context context) {
        MiTsmManager manager = MiTsmManager.getInstance();
        try {
            manager.syncBankCardStatus(context);
        } catch (Exception e) {
            WalletLogger.error(TAG, "syncNfcBankCard error", e);
        }
    }

    /**
     * The conversion leaves 2000 unchanged. On failure this returns the CplcResult default, an
     * empty string; if the service reports code 0 but sends no data, getString gives null instead.
     */
    public static String getCplcData(Context context) {
        return getCplc(context, TimeUnit.MILLISECONDS.toMillis(SHORT_TIMEOUT_MILLIS)).cplc;
    }

    /**
     * period is a timeout in milliseconds, and zero or negative falls back to 60 s. On an
     * exception the result keeps its defaults: resultCode Integer.MIN_VALUE and an empty cplc. A
     * missing result code also reads as MIN_VALUE, which keeps "no answer" apart from any code the
     * service actually sent.
     */
    public static CplcResult getCplc(Context context, long period) {
        CplcResult result = new CplcResult();
        long now = System.currentTimeMillis();
        try {
            MiTsmManager manager = MiTsmManager.getInstance();
            Bundle bundle = manager.getCPLC(context).getResult(
                    period > 0 ? period : LONG_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

            result.resultCode = bundle.getInt("key_result_code", Integer.MIN_VALUE);
            if (result.resultCode == 0) {
                WalletLogger.debug(TAG, "getCplc success, cost "
                        + (System.currentTimeMillis() - now) + "ms");

                result.cplc = bundle.getString("key_cplc_data");

                // Elapsed time is measured a second time for tracking, so the recorded value can
                // differ slightly from the logged cost.
                long endTime = System.currentTimeMillis();
                TrackingUtils.recordCalculateEvent(TAG, "getCPLC", (endTime - now), null);
                TrackingUtils.recordEvent(TAG, "getCPLC", "result", "success");
            } else {
                result.resultMsg = bundle.getString("key_result_msg");
                WalletLogger.debug(TAG, "getCplc failed : " + result.resultMsg);
            }
        } catch (Exception e) {
            WalletLogger.error(TAG, "get getCplc error", e);
            TrackingUtils.recordEvent(TAG, "getCPLC", "result", "error");
        }
        return result;
    }

    /**
     * Uses the same timeout fallback and defaults as getCplc; only the code and, on failure, the
     * message are filled in.
     */
    public static CardResult checkNorlatixAvailable(Context context, long period) {
        CardResult result = new CardResult();
        try {
            MiTsmManager manager = MiTsmManager.getInstance();
            Bundle bundle = manager.isNorlatixAvailable(context)
                    .getResult(period > 0 ? period : LONG_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

            result.resultCode = bundle.getInt("key_result_code", Integer.MIN_VALUE);
            if (result.resultCode == 0) {
                WalletLogger.debug(TAG, "bankcard available");
            } else {
                result.resultMsg = bundle.getString("key_result_msg");
                WalletLogger.debug(TAG, "bankcard unavailable : " + result.resultMsg);
            }
        } catch (Exception e) {
            WalletLogger.debug(TAG, "get NorlaTix service status failed", e);
        }
        return result;
    }

    /**
     * Exceptions, including a timeout on the future, propagate to the caller.
     */
    public static Bundle getCardsState(Context context) throws Exception {
        MiTsmManager manager = MiTsmManager.getInstance();
        Bundle cardDetailInfo = manager.getCardsState(context)
                .getResult(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        return cardDetailInfo;
    }

    /**
     * If the transit-card state query fails, this falls back to counting TRAFFIC cards with the
     * same 10 s timeout; an exception from the fallback propagates.
     */
    public static Bundle getTransCardState(Context context) throws Exception {
        MiTsmManager manager = MiTsmManager.getInstance();
        Bundle bundle;
        try {
            bundle = manager.getTransCardState(context)
                    .getResult(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            bundle = manager.getCardsQuantity(context, MiTsmConstants.CardType.TRAFFIC)
                    .getResult(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        }
        return bundle;
    }

    public static int deleteBankCard(Activity activity, String cardId) {
        return manageBankCard(activity, cardId, MiTsmConstants.OperationType.DELETE);
    }

    /**
     * Returns -1 when the call throws or times out; otherwise it returns the service's code, read
     * without a default, so a missing key gives 0.
     */
    private static int manageBankCard(Activity activity, String cardId, MiTsmConstants.OperationType type) {
        MiTsmManager manager = MiTsmManager.getInstance();
        int code = -1;
        try {
            Bundle resultBundle = manager.manageBankCard(activity, cardId, type).
                    getResult(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            code = resultBundle.getInt("key_result_code");
        } catch (Exception e) {
            WalletLogger.error(TAG, type.name() + " error", e);
        }
        return code;
    }


    /**
     * Runs once per user storage: the first call asks the service to set up double-press power and
     * records a flag, and later calls do nothing.
     */
    public static void checkDoublePressPower(Session session) {
        SharedPreferences sp = session.getUserStorage().getSharedPreferences("tsm_button_and_gesture_shortcuts");
        if (!sp.getBoolean("hasCheckedDoublePressPower", false)) {
            Intent intent = new Intent(ACTION_SET_DOUBLE_PRESS_POWER);
            intent.setPackage(PACKAGE_NAME);
            try {
                session.getContext().startService(intent);
            } catch (Exception e) {
                WalletLogger.debug(TAG, "start tsm service failed", e);
            }

            // The flag is written even if startService threw, so a failed start is never retried.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("hasCheckedDoublePressPower", true);
            editor.apply();
        }
    }

    public static CardResult addNorlatix(Context context, EnrollRequest request) {
        CardResult result = new CardResult();
        try {
            MiTsmManager manager = MiTsmManager.getInstance();
            // A timeoutMillis that is not positive, including the field's default of 0, falls back
            // to 60 s. On success the service's card info string is returned in extra.
            Bundle bundle = manager.addNorlatix(context, request.enrollInfo).
                    getResult(request.timeoutMillis > 0 ? request.timeoutMillis : LONG_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            result.resultCode = bundle.getInt("key_result_code", Integer.MIN_VALUE);
            if (result.resultCode == 0) {
                WalletLogger.debug(TAG, "addNorlatix success");
                result.extra = bundle.getString("key_card_info");
            } else {
                result.resultMsg = bundle.getString("key_result_msg");
                WalletLogger.debug(TAG, "addNorlatix failed : " + result.resultMsg);
            }
        } catch (Exception e) {
            WalletLogger.debug(TAG, "addNorlatix failed", e);
        }
        return result;
    }

    /**
     * Same timeout fallback and failure handling as addNorlatix.
     */
    public static CardResult loadNorlatixCard(Context context, LoadRequest request) {
        CardResult result = new CardResult();
        try {
            MiTsmManager manager = MiTsmManager.getInstance();
            // Unlike addNorlatix, a successful load leaves extra unset.
            Bundle bundle = manager.loadNorlatixCard(context, request.loadInfo).
                    getResult(
                            request.timeoutMillis > 0 ? request.timeoutMillis : LONG_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            result.resultCode = bundle.getInt("key_result_code", Integer.MIN_VALUE);
            if (result.resultCode == 0) {
                WalletLogger.debug(TAG, "loadNorlaTixCard success");
            } else {
                result.resultMsg = bundle.getString("key_result_msg");
                WalletLogger.debug(TAG, "loadNorlaTixCard failed : " + result.resultMsg);
            }
        } catch (Exception e) {
            WalletLogger.debug(TAG, "loadNorlaTixCard failed", e);
        }
        return result;
    }

    // The hybrid Tsm feature asks for these checks and calls under its own names.
    public static boolean isSecureElementType103(Context context) {
        // These delegates add no logic, so any change to the wrapped method changes both names.
        return isClientType103(context);
    }

    public static boolean supportsTsmFeature11(Context context) {
        return isSupportedClientVersionAtLeast11(context);
    }

    public static boolean supportsTsmFeature18(Context context) {
        return isSupportedClientVersionAtLeast18(context);
    }

    public static boolean supportsTsmFeature28(Context context) {
        return isSupportedClientVersionAtLeast28(context);
    }

    public static CardResult getNorlatixAvailability(Context context, long period) {
        return checkNorlatixAvailable(context, period);
    }

    public static CardResult addNorlatixCard(Context context, EnrollRequest request) {
        return addNorlatix(context, request);
    }

    public static CardResult loadNorlatixCard2(Context context, LoadRequest request) {
        return loadNorlatixCard(context, request);
    }

    /**
     * On supported devices this calls the Activity methods setTurnScreenOn and setShowWhenLocked
     * through reflection; elsewhere it toggles the matching window flags. Both paths apply show to
     * screen-on and show-when-locked together.
     */
    public static void setShowOnLockScreen(Activity activity, boolean show) {
        if (TsmUtils.isSupportedDevice()) {
            Method method = ReflectUtils.getMethod(activity.getClass(), "setTurnScreenOn", boolean.class);
            ReflectUtils.invoke(method, activity, show);

            Method method2 = ReflectUtils.getMethod(activity.getClass(), "setShowWhenLocked", boolean.class);
            ReflectUtils.invoke(method2, activity, show);
        } else {
            Window window = activity.getWindow();
            if (show) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
    }
}
