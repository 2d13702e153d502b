/*
 * Shows the version settings screen and starts an app update check when the check_version row is
 * tapped. When the fragment's arguments carry an AppUpdateInfo under UPDATE_INFO_KEY, it opens the
 * update dialog at once instead. onCreatePreferences inflates the screen and looks up the row
 * before reading the arguments, so the row is known before it is used. The update listener is
 * created lazily and kept in a field, but UpdateManager receives it only through a WeakReference,
 * so the field is what holds it until onDestroy clears it.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.appupdate.AppUpdateInfo;
import com.xiaomi.jr.appupdate.UpdateManager;
import com.xiaomi.jr.common.utils.NetworkUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;

import java.lang.ref.WeakReference;

public class VersionPreferenceFragment extends BasePreferenceFragment {

    public static final String UPDATE_INFO_KEY = "com.xiaomi.jr.update_info";

    private Preference checkVersionPreference;

    private UpdateManager.UpdateCheckListener updateCallback;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preference_version, rootKey);

        checkVersionPreference = findPreference("check_version");
        if (checkVersionPreference != null) {
            checkVersionPreference.setOnPreferenceClickListener(this);
        }

        checkUpdateFromArguments();
    }

    private void checkForUpdate() {
        // When offline, only a toast is shown; the row stays enabled and no check is started.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Utils.showToast(getContext(), R.string.network_not_available, Toast.LENGTH_SHORT);
            return;
        }

        if (updateCallback == null) {
            updateCallback = (hasUpdate, updateInfo) -> {
                Context context = getContext();
                // The result can arrive after the fragment has lost its context; the callback then
                // returns early and does not re-enable the row.
                if (context == null) {
                    return;
                }
                // Only the no-update case shows a toast here; when an update exists, nothing is
                // shown by this callback.
                if (!hasUpdate) {
                    Utils.showToast(context, com.xiaomi.jr.appupdate.R.string.app_update_latest_version, Toast.LENGTH_SHORT);
                }
                checkVersionPreference.setEnabled(true);
            };
        }

        // Disabled until the update check reports back
        checkVersionPreference.setEnabled(false);
        UpdateManager.checkUpdate(getActivity(), MiFiAppDelegate.get(), 1, new WeakReference<UpdateManager.UpdateCheckListener>(updateCallback), true);
    }

    private void checkUpdateFromArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        AppUpdateInfo updateInfo = bundle.getParcelable(UPDATE_INFO_KEY);
        if (updateInfo == null) {
            return;
        }
        checkVersionPreference.setEnabled(true);
        UpdateManager.showUpdateDialog(getActivity(),
                MiFiAppDelegate.get(),
                updateInfo,
                0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateCallback = null;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only check_version starts an action, but every click returns true and so is treated as
        // handled.
        switch (preference.getKey()) {
            case "check_version":
                checkForUpdate();
                break;
        }
        return true;
    }

}
