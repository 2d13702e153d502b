/*
 * Lets the user switch two benefit notification channels, SMS and system notices, on or off,
 * backed by a UserSetting kept on a server. On each resume it attaches change listeners, logs an
 * exposure per switch and fetches the current setting, which fills both switches and unlocks
 * editing. A switch change is refused until that fetch has succeeded. Otherwise the change is
 * written into the shared settings object and the whole object is posted back, and failures
 * surface only as toasts.
 */
package com.xiaomi.jr.app.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.app.settings.usersetting.UserSettingManager;
import com.xiaomi.jr.app.settings.usersetting.UserSetting;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.common.utils.DeviceInfoUtils;
import com.xiaomi.jr.common.utils.NetworkUtils;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BenefitsNotificationSettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    /**
     * Positions reported to the tracker for the SMS and system switches.
     */
    private static final String SMS_POSITION = "1";
    private static final String SYSTEM_POSITION = "2";

    private SwitchPreferenceCompat smsPreference;

    private SwitchPreferenceCompat systemPreference;

    /**
     * Local copy of the server setting. It starts as a new UserSetting, is replaced by each
     * fetched value, is changed by switch edits and is sent whole by submitSettings.
     */
    private UserSetting settings = new UserSetting();

    /**
     * Gate for onPreferenceChange; it is only ever set to true, so once unlocked it stays unlocked
     * for this fragment.
     */
    private boolean settingsLoaded = false;


    private void loadSettings() {
        // Without a connection no request is made, so settingsLoaded keeps its value and the
        // switches keep their current state.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            Utils.showToast(getContext(), R.string.network_not_available, Toast.LENGTH_SHORT);
            return;
        }
        UserSettingManager.getInstance().getService().fetchUserSetting().enqueue(new Callback<ApiResponse<UserSetting>>() {

            @Override
            public void onResponse(Call<ApiResponse<UserSetting>> call, Response<ApiResponse<UserSetting>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    UserSetting data = response.body().getValue();
                    // A response flagged successful but carrying no value still unlocks editing;
                    // later changes are then applied to whatever the settings field already holds.
                    if (data != null || response.body().getSuccess()) {
                        settingsLoaded = true;
                    }
                    if (data != null) {
                        settings = data;
                        // The switches are null when the XML lacks their keys.
                        if (smsPreference != null) {
                            smsPreference.setChecked(data.getSmsSendSwitch());
                        }
                        if (systemPreference != null) {
                            systemPreference.setChecked(data.getSystemBenefitsNotice());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UserSetting>> call, Throwable t) {
                Utils.showToast(getActivity(), R.string.benefits_notification_set_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    private void submitSettings() {
        // Sends the full settings object as JSON, not just the changed field; a response, even an
        // error one, is ignored, and only a transport failure shows a toast.
        UserSettingManager.getInstance().getService().saveUserSetting(settings.toJsonString()).enqueue(new Callback<ApiResponse<UserSetting>>() {

            @Override
            public void onResponse(Call<ApiResponse<UserSetting>> call, Response<ApiResponse<UserSetting>> response) {
            }

            @Override
            public void onFailure(Call<ApiResponse<UserSetting>> call, Throwable t) {
                Utils.showToast(getActivity(), R.string.benefits_notification_set_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    public void initSmsPreference() {
        if (smsPreference == null) {
            return;
        }
        trackSwitchExpose(getString(R.string.stat_event_benefits_notification_sms), SMS_POSITION);
        // Runs on every resume; setting the listener again replaces the previous one, so each
        // switch has a single listener.
        smsPreference.setOnPreferenceChangeListener(this::onPreferenceChange);
    }

    public void initSystemPreference() {
        if (systemPreference == null) {
            return;
        }
        trackSwitchExpose(getString(R.string.stat_event_benefits_notification_system), SYSTEM_POSITION);
        systemPreference.setOnPreferenceChangeListener(this::onPreferenceChange);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_benefits_notification, rootKey);
        // Both casts require the XML to declare these keys as SwitchPreferenceCompat or a
        // subclass.
        smsPreference = (SwitchPreferenceCompat) findPreference("benefits_notification_sms");
        systemPreference = (SwitchPreferenceCompat) findPreference("benefits_notification_system");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each early return of false keeps the switch in its old state.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            Utils.showToast(getContext(), R.string.network_not_available, Toast.LENGTH_SHORT);
            return false;
        }
        if (!settingsLoaded) {
            Utils.showToast(getContext(), R.string.benefits_notification_set_failed, Toast.LENGTH_SHORT);
            return false;
        }
        // Both handled keys belong to switches, so newValue is a Boolean here.
        boolean isChecked = (boolean) newValue;
        switch (preference.getKey()) {
            case "benefits_notification_sms":
                settings.setSmsSendSwitch(isChecked);
                smsPreference.setChecked(isChecked);
                submitSettings();
                trackSwitchClick(getString(R.string.stat_event_benefits_notification_sms), SMS_POSITION);
                break;
            case "benefits_notification_system":
                settings.setSystemBenefitsNotice(isChecked);
                systemPreference.setChecked(isChecked);
                // The system switch is submitted only when a device OAID is present; without one,
                // the local setting and the switch still change but nothing is sent.
                if (!TextUtils.isEmpty(DeviceInfoUtils.getOaid(getActivity()))) {
                    submitSettings();
                } else {
                    Utils.showToast(getActivity(), R.string.benefits_notification_set_failed_no_oaid, Toast.LENGTH_SHORT);
                }
                trackSwitchClick(getString(R.string.stat_event_benefits_notification_system), SYSTEM_POSITION);
                break;
        }
        // Returning false stops the library from applying and persisting newValue itself; the
        // explicit setChecked calls above update the switch instead.
        return false;
    }

    /**
     * 页面每次恢复时拉取最新状态
     */
    @Override
    public void onResume() {
        super.onResume();
        initSmsPreference();
        initSystemPreference();
        // Listeners are attached before the fetch, but changes are refused until its callback sets
        // settingsLoaded.
        loadSettings();
    }

    private static void trackSwitchClick(String eventId, String position) {
        Map<String, String> params = new HashMap<>();
        params.put("element_id", eventId); //事件编号
        params.put("element_position", position); //顺序位置
        params.put("screen_area", "Market_Auth_switch"); //区域
        params.put("screen_title", "Market_Auth"); //标题
        params.put("stat", "N/A");
        SensorsTracker.getInstance().track("$AppClick", params);
    }

    /**
     * Uses the same parameters as trackSwitchClick; only the event name differs (AppExpose versus
     * $AppClick).
     */
    private static void trackSwitchExpose(String eventId, String position) {
        Map<String, String> params = new HashMap<>();
        params.put("element_id", eventId); //事件编号
        params.put("element_position", position); //顺序位置
        params.put("screen_area", "Market_Auth_switch"); //区域
        params.put("screen_title", "Market_Auth"); //标题
        params.put("stat", "N/A");
        SensorsTracker.getInstance().track("AppExpose", params);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
