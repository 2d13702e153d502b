/*
 * Builds one preference row per permission group that the device fully supports. A tap on a row
 * goes to the system permission settings, or to an explanatory dialog when those settings cannot
 * be opened. onCreatePreferences reads the group keys from SidebarConfig.itemResources and drops
 * any group with an unsupported member permission. It pairs each remaining group with its
 * description texts and adds a PermissionPreference for it into the permission_container group.
 * onResume then walks that container so each row refreshes its checked state, for example when the
 * user comes back from the settings screen.
 */
package com.xiaomi.jr.app.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.permission.PermissionUtils;
import com.xiaomi.jr.scaffold.SidebarConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionSettingsFragment extends BasePreferenceFragment {
    private PreferenceGroup preferenceContainer;
    /**
     * Set once in onCreatePreferences and not read again afterwards; it picks the branch every row
     * click takes.
     */
    private boolean permissionGranted = true;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preference_permission, rootKey);
        this.preferenceContainer = (PreferenceGroup) findPreference("permission_container");
        this.permissionGranted = PermissionUtils.canOpenPermissionSettings(getActivity());
        List<PermissionItem> items = new ArrayList<>();
        Map descriptions = PermissionUtils.getPermissionDescriptions();
        for (String permissionGroup : SidebarConfig.itemResources.keySet()) {
            // Only list groups whose permissions are all supported
            boolean allSupported = true;
            Iterator permissions = PermissionUtils.getGroupPermissions(permissionGroup).iterator();
            while (permissions.hasNext()) {
                if (!PermissionUtils.isPermissionSupported(getContext(), (String) permissions.next())) {
                    allSupported = false;
                    break;
                }
            }
            if (allSupported) {
                PermissionItem permissionItem = new PermissionItem();
                permissionItem.group = permissionGroup;
                // Each description entry is an array whose index 0 becomes the preference key and
                // index 1 the summary; a group with no entry is still listed, with a null key and
                // summary.
                String[] texts = (String[]) descriptions.get(permissionGroup);
                if (texts != null) {
                    permissionItem.key = texts[0];
                    permissionItem.summary = texts[1];
                }
                items.add(permissionItem);
            }
        }
        for (PermissionItem item : items) {
            PermissionPreference permissionPreference = new PermissionPreference(getContext());
            permissionPreference.setLayoutResource(R.layout.permission_item);
            permissionPreference.setKey(item.key);
            permissionPreference.setPermissionItem(item);
            // Every row shares this one handler, and the settings call it makes carries no group,
            // so tapping any group leads to the same screen.
            permissionPreference.setOnPreferenceClickListener(this::onPreferenceClick);
            this.preferenceContainer.addPreference(permissionPreference);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (this.permissionGranted) {
            // Request code 0 is what SettingsActivity.onActivityResult checks for when it forwards
            // the result to PermissionUtils.
            PermissionUtils.openPermissionSettings(getActivity(), 0);
        } else {
            showNotSupportedDialog();
        }
        // Returning true marks the click as handled in both branches.
        return true;
    }

    private void showNotSupportedDialog() {
        String string = getString(R.string.permission_setting_unavailable_notice);
        DialogManager.showDialog(new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_setting_unavailable_dialog_title).setMessage(string).setCancelable(true).setPositiveButton(R.string.dialog_confirm_text_i_know, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }).create(), getActivity(), "permission_setting_not_support_dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast relies on every child of the container being a PermissionPreference, as added
        // in onCreatePreferences.
        for (int i = 0; i < this.preferenceContainer.getPreferenceCount(); i++) {
            ((PermissionPreference) this.preferenceContainer.getPreference(i)).updateCheckedState();
        }
    }

    public static class PermissionItem {
        String group;
        String key;
        String summary;
    }
}
