/*
 * Hosts the privacy preferences: a personalized-content switch, withdrawing consent to the
 * agreement, and account cancellation. Clicks on withdraw_agree and cancel_account arrive in
 * onPreferenceClick. Withdrawal asks for confirmation, then opens the web withdrawal page for a
 * logged-in user or clears local data and exits for a guest. The personalized switch is re-synced
 * with PersonalizedSettings and its listener re-attached on every onResume, so the stored value
 * shows whenever the page returns to the foreground.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.base.FragmentHost;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.PersonalizedSettings;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import java.util.HashMap;

public class PrivacySettingsFragment extends BasePreferenceFragment {

    private void openWithdrawPage() {
        String withdrawPageUrl = UrlConstants.CANCEL_ACCOUNT_CONFIRM_URL;
        // Adds app=<package name> to the confirm URL before it is opened as a deeplink titled with
        // the withdraw preference text.
        String url = StringUtils.appendQueryParameter(withdrawPageUrl, "app", getContext().getPackageName());
        DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.preference_withdraw_agree), url);
    }


    /**
     * 退出App
     */
    private void exitAfterClear() {
        // 清除个人信息
        MiFiAppDelegate.get().clearAndExit();
    }

    private void updatePersonalizedSetting() {
        SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) findPreference("personalized");
        if (switchPreferenceCompat != null) {
            Context context = getContext();
            // The switch is reset to the stored value each time this runs.
            switchPreferenceCompat.setChecked(PersonalizedSettings.isPersonalized(context));
            switchPreferenceCompat.setOnPreferenceChangeListener((preference, obj) -> {
                // Turning the switch on takes effect at once: the setting is saved, a reload of
                // the host page is requested when the activity is a FragmentHost, and returning
                // true lets the switch change.
                if (((Boolean) obj).booleanValue()) {
                    PersonalizedSettings.setPersonalized(context, true);
                    if (PrivacySettingsFragment.this.getActivity() instanceof FragmentHost) {
                        ((FragmentHost) PrivacySettingsFragment.this.getActivity()).getPageReloadHandler().requestReload(true);
                    }
                    return true;
                }
                // Turning it off needs confirmation: returning false below keeps the switch on
                // until the confirm button sets it off itself, and cancelling leaves both the
                // switch and the stored value as they were.
                DialogHelper.showCancelableDialog(context, null, getString(R.string.close_personalized_text), false, getString(R.string.close_personalized_confirm), getString(R.string.cancel), (dialogInterface, i) -> {
                    switchPreferenceCompat.setChecked(false);
                    PersonalizedSettings.setPersonalized(context, false);
                    if (PrivacySettingsFragment.this.getActivity() instanceof FragmentHost) {
                        ((FragmentHost) PrivacySettingsFragment.this.getActivity()).getPageReloadHandler().requestReload(true);
                    }
                    HashMap<String, String> map = new HashMap<>();
                    // The map is passed empty; only the close event is recorded.
                    PrivacySettingsFragment.this.trackSettingItem(R.string.stat_event_personalized_preference_click, map, R.string.stat_event_personalized_close);
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }, null, "confirm_close_personalized");
                return false;
            });
        }
    }

    private void withdrawAccount() {
        // Login state is read when the user confirms, not when the dialog was opened.
        if (AccountManager2.getInstance().isLoggedIn()) {
            openWithdrawPage();
        } else {
            exitAfterClear();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_privacy, rootKey);
        registerClickListener("withdraw_agree");
        registerClickListener("cancel_account");
        // Visibility is set only when the preferences are created; onResume does not re-evaluate
        // it after a login or logout.
        setPreferenceVisible("cancel_account", AccountManager2.getInstance().isLoggedIn());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "cancel_account":
                DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.preference_cancel_account),
                        UrlConstants.CANCEL_ACCOUNT_URL + "?app=" + getContext().getPackageName());
                trackSettingItem(R.string.stat_event_cancel_account_click, null, R.string.preference_cancel_account);
                break;
            case "withdraw_agree":
                // The dialog is shown only while the activity is alive, but the click is tracked
                // below either way.
                if (ActivityStateChecker.isActivityAlive(getActivity())) {
                    String appName = AppInfoUtils2.getAppName(getActivity());
                    // The app name fills four placeholders in the logged-in message; a guest gets
                    // a separate text instead.
                    String message = getString(R.string.withdraw_agree_dialog_message, appName, appName, appName, appName);
                    if (!AccountManager2.getInstance().isLoggedIn()) {
                        message = getString(R.string.withdraw_agree_dialog_message_not_logged);
                    }
                    DialogHelper.showCommonDialog(getActivity(), getString(R.string.withdraw_agree_dialog_title),
                            message, true, true,
                            getString(R.string.withdraw_button_ok), getString(R.string.withdraw_button_cancel),
                            (dialogInterface, which) -> {
                                withdrawAccount();
                                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                            }, null, "withdraw_agree_confirm_dialog");
                }
                trackSettingItem(R.string.stat_event_withdraw_agree_click, null, R.string.preference_withdraw_agree);
                break;
            default:
                break;
        }
        // Every key, including unknown ones, reports the click as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePersonalizedSetting();
    }
}
