/*
 * Builds the settings screen from the preference_root XML and keeps its rows in step with login
 * state, the stored account password flag, fingerprint hardware, theme and caring mode.
 * onCreatePreferences sets first visibility and click listeners, and every onResume reruns
 * refreshPreferences, which re-reads all of this and also starts an update check. Plain rows go
 * through onPreferenceClick to web entries, deeplinks or activities, while switch rows get their
 * own change listeners. The fingerprint unlock switch never flips on tap: it starts
 * authentication, and the FingerprintCallback methods show a prompt dialog, toggle the stored
 * setting on success and close everything on cancel. The delayed check task is removed in onPause,
 * and the config loader and update listener are released in onDestroy.
 */
package com.xiaomi.jr.app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.norlatix.common.data.AccountPrefs;
import com.norlatix.common.data.HostManager;
import com.norlatix.common.data.UserStorage;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.tsm.TsmUtils;
import com.norlatix.wallet.api.WalletUtils;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;
import com.norlatix.wallet.identity.UserConfigLoader;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.app.AopSupportConfig;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.app.flutter.CaringModeChannel;
import com.xiaomi.jr.app.flutter.ThemeModeChannel;
import com.xiaomi.jr.app.mipush.MiPushManager;
import com.xiaomi.jr.appupdate.UpdateManager;
import com.xiaomi.jr.base.settings.AppSettings;
import com.xiaomi.jr.base.settings.CaringModeSettings;
import com.xiaomi.jr.base.settings.DarkModeSettings;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.NetworkUtils;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.common.utils.ViewUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.guard.FingerprintCallback;
import com.xiaomi.jr.guard.FingerprintPromptDialog;
import com.xiaomi.jr.guard.UnlockAnalytics;
import com.xiaomi.jr.guard.WeakFingerprintCallback;
import com.xiaomi.jr.guard.fingerprint.FingerprintAuthenticator;
import com.xiaomi.jr.guard.fingerprint.FingerprintSettings;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;
import com.xiaomi.jr.scaffold.developer.DeveloperActivity;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.stats.EventTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class SettingsFragment extends BasePreferenceFragment implements FingerprintCallback {

    private static final String KEY_VERSION = "version";
    private static final String KEY_FINGERPRINT = "fingerprint";
    private static final String KEY_FINGERPRINT_PAYMENT = "fingerprint_payment";
    private static final String KEY_RESET_PASSWORD = "reset_password";
    private static final String KEY_DEDUCT = "automatic_deduction";
    private static final String KEY_GESTURE_LOCK = "gesture";
    private static final String KEY_BENEFITS_NOTIFICATION = "benefits_notification";
    private static final String KEY_RESET_PAY_PASSWORD = "norlatix";
    private static final String KEY_SMART_CARD = "smart_card";
    private static final String KEY_DEVELOPER = "developer";
    private static final String KEY_RESTORE_DESKTOP_ICON = "restoreDesktopIcon";
    private static final String KEY_RESTORE_DESKTOP_ICON_PREFERENCE = "restorePreference";
    private static final String KEY_USER_AGREEMENT = "user_agreement";
    private static final String KEY_PERSONAL_INFORMATION = "personal_information";
    private static final String KEY_PERSONAL_INFORMATION_THIRD_PARTY = "information_third_party";
    private static final String KEY_ABOUT_US = "about_us";
    private static final String KEY_FEEDBACK = "feedback";
    private static final String KEY_DARK_MODE = "followSystemDarkMode";
    private static final String KEY_CARING_MODE = "caringMode";
    private static final String KEY_SIGN_OUT = "sign_out";

    /**
     * Built once in the static block below from UrlConstants.PAY_BASE_URL, and opened by the
     * automatic deduction row.
     */
    private static final String deductUrl;

    /**
     * Delay in milliseconds, as postDelayed takes it, before authentication restarts when the
     * prompt dialog is still up after a refresh.
     */
    private static final int CHECK_FINGERPRINT_DELAY_TIME = 200;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * posted check runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as one Runnable instance so that removeCallbacks in onPause cancels exactly the task
     * that updateFingerprintPreference posted.
     */
    private final Runnable fingerprintCheckTask = () -> checkFingerprint();

    /**
     * Only one prompt dialog is kept. dismissFingerprintDialog sets this back to null, and
     * onAuthenticationError builds a new one when needed.
     */
    private FingerprintPromptDialog fingerprintDialog;
    private SwitchPreferenceCompat fingerprintPreference;
    private SwitchPreferenceCompat fingerprintPaymentPreference;
    private SwitchPreferenceCompat darkModePreference;
    private SwitchPreferenceCompat caringModePreference;

    /**
     * Created only for a logged-in user in onCreatePreferences, and released in onDestroy.
     */
    private UserConfigLoader authClient;
    /**
     * Held in a field because UpdateManager only gets a WeakReference to it. Without this strong
     * reference the listener could be collected before the check answers.
     */
    private UpdateManager.UpdateCheckListener updateCallback;

    /**
     * Cached per user. updateAccountPreferences sets it to null on logout and rebuilds it lazily
     * on login.
     */
    private AccountPrefs accountInfo;

    static {
        deductUrl = UrlConstants.PAY_BASE_URL + "deduct/recission";
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_root, rootKey);
        // These three rows only make sense for a signed-in account. updateAccountPreferences later
        // also enables or disables them by the password flag.
        setPreferenceVisible(KEY_RESET_PAY_PASSWORD, AccountManager2.get().isLogin());
        setPreferenceVisible(KEY_RESET_PASSWORD, AccountManager2.get().isLogin());
        setPreferenceVisible(KEY_DEDUCT, AccountManager2.get().isLogin());
        if (AccountManager2.get().isLogin()) {
            accountInfo = AccountPrefs.of(UserStorage.create(getContext(), AccountManager2.getUserId()));
            // The payment fingerprint row needs a password set plus fingerprint capability and
            // detected hardware. If any is false the row stays hidden.
            boolean visible = accountInfo.isPassSet() && DeviceUtils2.isFingerprintCapable() &&
                    FingerprintUtils.isHardwareDetected(getContext());
            setPreferenceVisible(KEY_FINGERPRINT_PAYMENT, visible);
        }

        if (AccountManager2.get().isLogin()) {
            authClient = new UserConfigLoader(getContext());
            // Both success and error refresh the account rows the same way, so the screen is
            // updated whether or not the config load works.
            authClient.loadUserConfig(new UserConfigLoader.UserConfigCallback() {
                @Override
                public void onSuccess() {
                    updateAccountPreferences(true);
                }

                @Override
                public void onError(int code, String descr, Throwable cause) {
                    updateAccountPreferences(true);
                }
            });
        }

        setPreferenceVisible(KEY_SMART_CARD, isSmartCardSupported());
        setPreferenceVisible(KEY_DEVELOPER, MifiLog.DEBUG);
        setPreferenceVisible(KEY_SIGN_OUT, AccountManager2.get().isLogin());

        // The unlock switch is shown only if at least one fingerprint is enrolled. The cast
        // assumes the XML declares this key as a SwitchPreferenceCompat.
        fingerprintPreference = (SwitchPreferenceCompat) this.findPreference(KEY_FINGERPRINT);
        boolean hasEnrolledFingerprint = FingerprintAuthenticator.getInstance(getContext()).hasEnrolledFingerprint();
        if (fingerprintPreference != null) fingerprintPreference.setVisible(hasEnrolledFingerprint);

        // These may be null if the XML lacks the keys. initDarkModePreference and
        // initCaringModePreference then return early.
        darkModePreference = (SwitchPreferenceCompat) this.findPreference(KEY_DARK_MODE);
        caringModePreference = (SwitchPreferenceCompat) this.findPreference(KEY_CARING_MODE);

        registerClickListener(KEY_USER_AGREEMENT);
        registerClickListener(KEY_PERSONAL_INFORMATION);
        registerClickListener(KEY_PERSONAL_INFORMATION_THIRD_PARTY);

        registerClickListener(KEY_RESET_PASSWORD);
        registerClickListener(KEY_DEDUCT);
        registerClickListener(KEY_SMART_CARD);
        registerClickListener(KEY_FEEDBACK);
        registerClickListener(KEY_DEVELOPER);
        registerClickListener(KEY_ABOUT_US);
        registerClickListener(KEY_SIGN_OUT);
    }

    private boolean isSmartCardSupported() {
        // The liveness check runs first, and the && short-circuits, so TsmUtils is never asked
        // about a finished or missing activity.
        return ActivityStateChecker.isActivityAlive(getActivity())
                && TsmUtils.isSmartCardSettingSupported(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authClient != null) {
            // Releases the loader so its callback, which touches the preferences, is not kept past
            // the fragment's life.
            authClient.clear();
        }
        // Dropping the only strong reference lets the WeakReference given to UpdateManager clear,
        // so a late update result is not delivered.
        updateCallback = null;
    }

    @Override
    public void onPause() {
        // Stops a pending delayed authentication from starting while the fragment is not in the
        // foreground. onResume posts it again if the dialog is still showing.
        handler.removeCallbacks(fingerprintCheckTask);
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A rapid repeat tap is reported as handled without acting, so one double tap cannot open
        // two pages or two logout dialogs.
        if (ViewUtils.isRapidClick()) {
            return true;
        }

        // Keys not listed here fall through and do nothing, but the click is still reported as
        // handled.
        switch (preference.getKey()) {
            case KEY_RESET_PASSWORD:
                String url = HostManager.buildMobileUrl("/home/passManage");
                EntryManager.getInstance().enterEntry("web.reset_password", this, url, null, -1);
                trackSettingItem(R.string.stat_event_reset_password, null, R.string.stat_event_reset_password);
                break;
            case KEY_DEDUCT:
                // Opens the deduction list with the URL built in the static block. The -1 is
                // passed the same way as in the reset password entry.
                EntryManager.getInstance().enterEntry("norlatix.autoPay.list", this, deductUrl, null, -1);
                trackSettingItem(R.string.stat_event_auto_payment, null, R.string.stat_event_auto_payment);
                break;
            case KEY_SMART_CARD:
                startActivity(TsmUtils.getSettingsIntent());
                trackSettingItem(R.string.stat_event_smart_card, null, R.string.stat_event_smart_card);
                break;
            case KEY_USER_AGREEMENT:
                DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.preference_user_agreement),
                        UrlConstants.LOAN_PROTOCOL_URL);
                trackSettingItem(R.string.stat_event_user_agreement_click, null,
                        R.string.preference_user_agreement);

                break;
            case KEY_PERSONAL_INFORMATION:
                // The package name is appended as the "app" query parameter, so the page receives
                // the calling application's package.
                DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.preference_personal_information),
                        StringUtils.appendQueryParameter(UrlConstants.INFORMATION_LIST_URL, "app",
                                getContext().getPackageName()));
                trackSettingItem(R.string.stat_event_personal_information_click, null,
                        R.string.preference_personal_information);
                break;
            case KEY_PERSONAL_INFORMATION_THIRD_PARTY:
                DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.preference_information_third_party),
                        StringUtils.appendQueryParameter(UrlConstants.INFORMATION_EXTERNAL_URL, "app",
                                getContext().getPackageName()));
                trackSettingItem(R.string.stat_event_information_third_party_click, null,
                        R.string.preference_information_third_party);
                break;
            case KEY_FEEDBACK:
                DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.feedback),
                        UrlConstants.HELP_LOCAL_URL);
                trackSettingItem(R.string.stat_event_feedback_click, null,
                        R.string.feedback);
                break;
            case KEY_ABOUT_US:
                DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.preference_about_us),
                        AopSupportConfig.aboutUrl);
                trackSettingItem(R.string.stat_event_about_us_click, null, R.string.preference_about_us);
                break;
            case KEY_SIGN_OUT:
                logout();
                trackSettingItem(R.string.stat_event_logout_click, null, R.string.preference_sign_out);
                break;
            case KEY_DEVELOPER:
                // The developer row is only visible when MifiLog.DEBUG is true, and unlike the
                // other rows it sends no tracking event.
                DeeplinkUtils.startActivity(this, DeveloperActivity.class);
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPreferences();
        EventTracker.trackEvent(getContext(), R.string.stat_category_setting,
                R.string.stat_event_setting_pv, null);
    }

    private void logout() {
        // The confirm dialog is only shown for a live activity. The confirm button logs out and
        // restarts, and the cancel button has no listener of its own.
        if (ActivityStateChecker.isActivityAlive(getActivity())) {
            DialogHelper.showCancelableDialog(getActivity(),
                    getString(R.string.logout_dialog_title),
                    getString(R.string.logout_dialog_message),
                    true,
                    getString(R.string.logout_button_ok),
                    getString(android.R.string.cancel),
                    (dialog, which) -> {
                        logoutAndRestart();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    },
                    null,
                    "logout_confirm_dialog");
        }
    }

    private void logoutAndRestart() {
        // The unsubscribe runs first, while this fragment still has a context, before
        // clearAndRestart clears the app state and restarts it.
        MiPushManager.unsubscribe(getContext());
        MiFiAppController.get().clearAndRestart();
    }

    private void refreshPreferences() {
        // Called on every resume so that changes made in other screens show on return, such as
        // login, password setup, enrolling a fingerprint or a new release.
        checkVersion();

        boolean isLoggedIn = AccountManager2.get().isLogin();

        setPreferenceEnabled(KEY_GESTURE_LOCK, isLoggedIn);
        setPreferenceEnabled(KEY_BENEFITS_NOTIFICATION, isLoggedIn);

        setPreferenceVisible(KEY_SIGN_OUT, isLoggedIn);

        setPreferenceVisible(KEY_DEVELOPER, MifiLog.DEBUG);

        // The enrolled check decides visibility and login decides enabled. An enrolled user who is
        // logged out sees the switch greyed out.
        boolean hasEnrolledFingerprint = FingerprintAuthenticator.getInstance(getContext()).hasEnrolledFingerprint();
        updateFingerprintPreference(hasEnrolledFingerprint, isLoggedIn);

        updateAccountPreferences(isLoggedIn);
        initDarkModePreference();
        initCaringModePreference();

        setPreferenceVisible(KEY_SMART_CARD, isSmartCardSupported());
    }

    /**
     * Logged out drops the cached account data. Logged in with no cache rebuilds it for the
     * current user id.
     */
    private void updateAccountPreferences(boolean isLoggedIn) {
        if (!isLoggedIn) {
            accountInfo = null;
        } else if (accountInfo == null) {
            accountInfo = AccountPrefs.of(UserStorage.create(getContext(), AccountManager2.getUserId()));
        }

        setPreferenceVisible(KEY_RESET_PAY_PASSWORD, isLoggedIn);
        setPreferenceVisible(KEY_RESET_PASSWORD, isLoggedIn);
        setPreferenceVisible(KEY_DEDUCT, isLoggedIn);
        // Example: logged in without a password gives passSet false, so the reset password and
        // deduction rows are shown but disabled and the payment fingerprint row is hidden.
        boolean passSet = accountInfo != null &&
                accountInfo.isPassSet();
        setPreferenceEnabled(KEY_RESET_PASSWORD, passSet);
        setPreferenceEnabled(KEY_DEDUCT, passSet);

        boolean enabled = passSet;
        boolean visible = true;
        // Since visible can only be true when passSet is true, the payment switch is never shown
        // in a disabled state.
        if (!enabled) {
            visible = false;
        } else {
            visible = DeviceUtils2.isFingerprintCapable() && FingerprintUtils.isHardwareDetected(getContext());
        }
        updateFingerprintPaymentPreference(visible, enabled);
        updateRestoreDesktopPreference();
    }

    private void updateRestoreDesktopPreference() {
        // A null result means the XML has no such row, so the listener and the background check
        // are skipped.
        final RestoreDesktopPreference restoreDesktopIconPreference = (RestoreDesktopPreference) findPreference(
                KEY_RESTORE_DESKTOP_ICON);
        if (restoreDesktopIconPreference == null) {
            MifiLog.d("not support restore desktop icon");
            return;
        }

        // A new listener is set on every refresh. Each one gets this fragment.
        restoreDesktopIconPreference.setOnPreferenceChangeListener(
                new RestoreDesktopIconListener(this));
        // The application context is captured for the background work so that the io task does not
        // call into the fragment.
        final Context appContext = getContext().getApplicationContext();
        // Check the hidden state off the main thread, then update the preference on the main thread
        Observable.create(
                (Observable.OnSubscribe<Boolean>) subscriber -> {
                    // The value emitted is whether the app is hidden. The restore row is shown
                    // only then.
                    boolean display = WalletUtils.isAppHidden(appContext);
                    MifiLog.d("updateRestoreDesktopIconPreference appHidded: " + display);
                    subscriber.onNext(display);
                    subscriber.onCompleted();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        display -> {
                            SettingsFragment.this.setPreferenceVisible(
                                    KEY_RESTORE_DESKTOP_ICON_PREFERENCE, display);
                            // The switch is always reset to unchecked after the check, so it acts
                            // as a one-shot action rather than a stored state.
                            restoreDesktopIconPreference.setChecked(false);
                        });
    }

    private void updateFingerprintPreference(boolean visible, boolean enabled) {
        if (fingerprintPreference == null) return;

        fingerprintPreference.setVisible(visible);
        // A hidden switch is left as it is: no state, listener or delayed check is set up for it.
        if (!visible) return;

        fingerprintPreference.setEnabled(enabled);
        // The checked state comes from the stored FingerprintSettings, not from the preference's
        // own saved value.
        fingerprintPreference.setChecked(FingerprintSettings.isEnabled(getContext()));
        fingerprintPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            checkFingerprint();
            Map<String, String> paramsMap = new HashMap<>();
            // The listener runs before the switch would change, so this records the state before
            // the tap.
            paramsMap.put("isChecked", fingerprintPreference.isChecked() + "");
            trackSettingItem(R.string.stat_event_fingerprint_preference_click, paramsMap,
                    R.string.preference_fingerprint_password);
            // Returning false keeps the switch as it was. Only onAuthenticationSucceeded flips it,
            // after a verified fingerprint.
            return false;
        });

        // If the prompt was still up when the screen refreshed, authentication is restarted after
        // the short delay so the visible dialog keeps working.
        if (isFingerprintDialogShowing()) {
            handler.postDelayed(fingerprintCheckTask,
                    CHECK_FINGERPRINT_DELAY_TIME);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkFingerprint() {
        // On supported devices the prompt dialog is shown first, by reusing onAuthenticationError
        // with the verify message, and then authentication starts.
        if (FingerprintAuthenticator.isSupportedDevice()) {
            onAuthenticationError(R.string.fingerprint_verify_prompt);
        }

        FingerprintAuthenticator.getInstance(getContext()).authenticate(
                new WeakFingerprintCallback(this));

    }

    private void cancelFingerprintAuth() {
        FingerprintAuthenticator.getInstance(getContext()).cancelSignal();
    }

    private void updateFingerprintPaymentPreference(boolean visible, boolean enabled) {
        // Looked up lazily on first use, because this can run from the config loader callback as
        // well as from a refresh.
        if (fingerprintPaymentPreference == null) {
            fingerprintPaymentPreference = (SwitchPreferenceCompat) findPreference(KEY_FINGERPRINT_PAYMENT);
        }
        // A missing row in the XML makes the whole update a no-op.
        if (fingerprintPaymentPreference == null) return;

        fingerprintPaymentPreference.setVisible(visible);
        if (!visible) return;

        fingerprintPaymentPreference.setEnabled(enabled);
        updateFingerprintPaymentState();
        fingerprintPaymentPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Turning on does not save anything here: it opens the bind entry with a "miref"
            // argument. Turning off writes the disabled flag at once.
            if ((Boolean) newValue) {
                trackSettingItem(R.string.stat_event_fingerprint_on, null,
                        R.string.stat_event_fingerprint_on);

                Bundle args = new Bundle();
                args.putString("miref", "norlatix_settings");
                EntryManager.getInstance().enterEntry(
                        "norlatix.bindFingerprint",
                        this, args, -1);
            } else {
                FingerprintUtils.setPasswordlessPaymentEnabled(getContext(), AccountManager2.getUserId(), false);
                clearFingerprintPayment();
                Map<String, String> data = new HashMap<>();
                data.put("function", "off");
                trackSettingItem(R.string.stat_event_fingerprint_off, data,
                        R.string.stat_event_fingerprint_off);
                TrackingUtils.recordEvent("fingerprint", "fingerprint_function", data);
            }
            // Returning true lets the switch show the new value straight away, unlike the unlock
            // switch.
            return true;
        });
    }

    private void clearFingerprintPayment() {
        FingerprintProviders.getFingerprintStatus(getContext());
    }

    private void updateFingerprintPaymentState() {
        String userId = AccountManager2.getUserId();
        boolean active = FingerprintUtils.isPasswordlessPaymentActive(getContext(), userId);
        // When payment is not active, the stored flag is forced off so it matches. The isAdded
        // guard avoids the write when getContext could be null on a detached fragment.
        if (!active && isAdded()) {
            FingerprintUtils.setPasswordlessPaymentEnabled(getContext(), userId, false);
        }
        // Assumes fingerprintPaymentPreference is non-null. Its only caller checks this first.
        fingerprintPaymentPreference.setChecked(active);
    }

    private void initDarkModePreference() {
        if (darkModePreference == null) {
            return;
        }
        Context context = getContext();
        darkModePreference.setChecked(DarkModeSettings.isFollowSystem(context));
        darkModePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((Boolean) newValue) {
                trackSettingItem(R.string.stat_event_follow_system_dark_mode_on, null,
                        R.string.stat_event_follow_system_dark_mode_on);
                // The night state is read before the switch, so the activity is recreated only if
                // it was showing the dark theme.
                boolean previousDark = AppSettings.isNightMode();
                DarkModeSettings.setFollowSystem(getContext(), true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                if (previousDark) {
                    getActivity().recreate();
                }
                // After following the system, 2 is sent when AppSettings reports night mode and 1
                // otherwise.
                if (AppSettings.isNightMode()) {
                    ThemeModeChannel.sendThemeMode(2);
                } else {
                    ThemeModeChannel.sendThemeMode(1);
                }
            } else {
                trackSettingItem(R.string.stat_event_follow_system_dark_mode_off, null,
                        R.string.stat_event_follow_system_dark_mode_off);
                boolean previousDark = AppSettings.isNightMode();
                DarkModeSettings.setFollowSystem(getContext(), false);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                // Turning follow-system off forces light mode, so 1 is always sent, and the
                // activity is recreated only if it had been dark.
                if (previousDark) {
                    getActivity().recreate();
                }
                ThemeModeChannel.sendThemeMode(1);
            }
            return true;
        });
    }

    private void initCaringModePreference() {
        if (caringModePreference == null) {
            return;
        }
        // The application context is used to read the stored flag, and the switch starts from that
        // value.
        Context applicationContext = getContext().getApplicationContext();
        caringModePreference.setChecked(CaringModeSettings.isEnabled(applicationContext));
        caringModePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The switch flips at once because the listener returns true. The dialog's negative
            // button flips it back if the user declines.
            showCaringModeDialog((boolean) newValue);
            return true;
        });
    }

    /**
     * All four texts come from the same switchOn flag. For example, switchOn true picks the four
     * "_open" strings.
     */
    private void showCaringModeDialog(boolean switchOn) {
        int dialogTitleId = switchOn ? R.string.preference_caring_mode_dialog_title_open
                : R.string.preference_caring_mode_dialog_title_close;
        int dialogMessageId = switchOn ? R.string.preference_caring_mode_dialog_message_open
                : R.string.preference_caring_mode_dialog_message_close;
        int positiveBtnId = switchOn ? R.string.preference_caring_mode_dialog_pos_btn_open
                : R.string.preference_caring_mode_dialog_pos_btn_close;
        int negativeBtnId = switchOn ? R.string.preference_caring_mode_dialog_neg_btn_open
                : R.string.preference_caring_mode_dialog_neg_btn_close;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitleId)
                .setMessage(dialogMessageId)
                .setPositiveButton(positiveBtnId, (dialog1, which) -> {
                    int eventId = switchOn ? R.string.stat_event_caring_mode_on
                            : R.string.stat_event_caring_mode_off;
                    trackSettingItem(eventId, null, eventId);
                    // The flag is saved and sent to the channel before recreate(), so the rebuilt
                    // activity reads the new mode.
                    CaringModeSettings.setEnabled(getActivity(), switchOn);
                    CaringModeChannel.sendCaringMode(switchOn);
                    getActivity().recreate();
                    SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
                })
                .setNegativeButton(negativeBtnId, (dialog12, which) -> {
                    // Undoes the immediate flip from the change listener. setCancelable(false)
                    // below makes sure one of the two buttons runs.
                    caringModePreference.setChecked(!switchOn);
                    SensorsDataAutoTrackHelper.trackDialog(dialog12, which);
                })
                .setCancelable(false)
                .create();
        DialogManager.showDialog(dialog, getActivity(), "caring_mode_confirm");
    }

    private void checkVersion() {
        // With no network the check is skipped and the version row keeps its earlier red dot and
        // extras.
        boolean isConnected = NetworkUtils.isNetworkConnected(getContext());
        if (!isConnected) {
            MifiLog.d("network is not available");
            return;
        }

        if (updateCallback == null) {
            // Created only once, so the same listener instance stays strongly held across resumes.
            updateCallback = (hasNewVersion, appUpdateInfo) -> {
                VersionPreference versionPreference = (VersionPreference) findPreference(
                        KEY_VERSION);
                if (versionPreference != null) {
                    versionPreference.setRedDotVisible(hasNewVersion);
                    // A null info removes any stale entry under the same extras key, so the
                    // version row never holds info from an earlier check.
                    if (appUpdateInfo == null) {
                        versionPreference.getExtras().remove("com.xiaomi.jr.update_info");
                    } else {
                        versionPreference.getExtras().putParcelable("com.xiaomi.jr.update_info",
                                appUpdateInfo);
                    }
                }
            };
        }

        // The WeakReference means this fragment keeps the listener alive. After onDestroy clears
        // the field, results are dropped.
        UpdateManager.checkUpdate(getActivity(), MiFiAppDelegate.get(),
                1, new WeakReference<>(updateCallback), false);
    }

    public void dismissFingerprintDialog() {
        if (fingerprintDialog != null) {
            try {
                // dismissAllowingStateLoss can still throw IllegalStateException when the host is
                // going away. It is logged and the field is cleared anyway.
                fingerprintDialog.dismissAllowingStateLoss();
            } catch (IllegalStateException e) {
                MifiLog.e("IllegalStateException", e.getMessage());
            }

            fingerprintDialog = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(int result) {
        dismissFingerprintDialog();

        // The switch still shows the old state, because the change listener returned false.
        // Example: unchecked becomes enabled true, is saved, shows the enable toast and gets
        // checked.
        boolean enabled = !fingerprintPreference.isChecked();

        FingerprintSettings.setEnabled(getContext(), enabled);

        Utils.showToast(getContext(), enabled ? R.string.enable_fingerprint_success :
                R.string.disable_fingerprint_success, Toast.LENGTH_SHORT);

        fingerprintPreference.setChecked(enabled);
    }

    @Override
    public void onAuthenticationFailed() {
        dismissFingerprintDialog();

        // An unchecked switch means the user was trying to turn it on, so the enable failure text
        // is shown, and the disable failure text otherwise.
        Utils.showToast(getContext(), !fingerprintPreference.isChecked() ?
                R.string.enable_fingerprint_fail : R.string.disable_fingerprint_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onAuthenticationError(int messageId) {
        // No dialog is shown for a dead activity. The authentication itself is left running.
        if (!ActivityStateChecker.isActivityAlive(getActivity())) return;

        // The dialog is rebuilt when there is none or when it belongs to an older activity, for
        // example after recreate(). It is cancelable only by its own cancel button, which stops
        // authentication.
        if (fingerprintDialog == null || fingerprintDialog.getHostActivity() != getActivity()) {
            dismissFingerprintDialog();
            fingerprintDialog = new FingerprintPromptDialog();
            fingerprintDialog.setCancelable(false);
            fingerprintDialog.setCancelListener(v -> {
                UnlockAnalytics.trackUnlock("fingerprint", "cancel");
                cancelFingerprintAuth();
                dismissFingerprintDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        // Icon and message are set on every call, so a reused dialog shows the latest error or
        // prompt.
        fingerprintDialog.setIconResource(R.drawable.fingerprint_gray);
        fingerprintDialog.setMessageResource(messageId);
        fingerprintDialog.show(getActivity());
    }

    @Override
    public void onAuthenticationHelp(int code, CharSequence message) {
        // 1011 is handled as a cancel by the user
        if (1011 == code) {
            cancelFingerprintAuth();
            UnlockAnalytics.trackUnlock("fingerprint", "cancel");
            dismissFingerprintDialog();
        }
    }

    public boolean isFingerprintDialogShowing() {
        // A dialog that was dismissed is already set to null, so this is true only for the current
        // dialog while it is shown.
        return fingerprintDialog != null && fingerprintDialog.isShown();
    }

    // Bodies of the log calls that the log aspect wraps.
    static final void logFragmentMessage(SettingsFragment fragment, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // Logs at debug level with the options passed through. The fragment and join point are not
        // used in the body.
        com.xiaomi.jr.common.utils.MifiLog.d(message, options);
    }

    static final void logFragmentWarning(SettingsFragment fragment, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // Same shape as logFragmentMessage, but logs at warning level.
        com.xiaomi.jr.common.utils.MifiLog.w(message, options);
    }

    static final void logMessage(String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // Static variant without a fragment, logging at debug level like logFragmentMessage.
        com.xiaomi.jr.common.utils.MifiLog.d(message, options);
    }
}
