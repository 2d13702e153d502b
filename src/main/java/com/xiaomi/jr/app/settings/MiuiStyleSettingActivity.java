/*
 * Hosts the settings screens in one fragment container. It starts with SettingsFragment, swaps in
 * a child fragment whenever a preference names one, and keeps the toolbar title in step with back
 * navigation and restores. The theme depends on caring mode, and any result for request code 0
 * refreshes permission states.
 */
package com.xiaomi.jr.app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.norlatix.wallet.miui.MiuiStyleActivity;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.base.settings.CaringModeSettings;
import com.xiaomi.jr.base.settings.AppSettings;
import com.xiaomi.jr.common.utils.FragmentHelper;
import com.xiaomi.jr.permission.PermissionUtils;

import com.xiaomi.jr.common.utils.WindowUtils;

import java.util.Stack;

public class MiuiStyleSettingActivity extends MiuiStyleActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    private static final String TITLE_TAG_KEY = "title_tag";
    /**
     * Titles of opened child screens; when the stack is empty, the default more_settings title
     * applies.
     */
    private Stack<CharSequence> titleStack = new Stack<>();

    private void showTitle() {
        // Must run before super.onCreate, so the chosen theme applies to views inflated during
        // creation.
        if (CaringModeSettings.isEnabled(this)) {
            setTheme(R.style.Mifi_Theme_Light_Preference_Miui_CaringMode);
        } else {
            setTheme(R.style.Mifi_Theme_Light_Preference_Miui);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            PermissionUtils.updatePermissionStates(this.getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Popping a child screen restores the previous title from titleStack, or the default when
        // none is left; with no back stack entry, the default back handling runs.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            if (titleStack.isEmpty()) {
                setTitle(R.string.more_settings);
            } else {
                titleStack.pop();
                if (titleStack.isEmpty()) {
                    setTitle(R.string.more_settings);
                } else {
                    setTitle(titleStack.peek());
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showTitle();
        super.onCreate(savedInstanceState);

        // Only a fresh start adds the root fragment; after recreation the fragment manager
        // restores the existing fragments, and only the saved title is put back.
        if (savedInstanceState == null) {
            FragmentHelper.replaceFragment(getSupportFragmentManager(), R.id.fragment_content, new SettingsFragment(), "settings");
            setTitle(R.string.more_settings);
        } else {
            setTitle(savedInstanceState.getCharSequence(TITLE_TAG_KEY));
        }
        WindowUtils.setStatusBarLight(this, AppSettings.isDarkModeEnabled(this));

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(pref.getExtras());
        // The caller becomes the target fragment, so the child can reach the screen that opened
        // it.
        fragment.setTargetFragment(caller, 0);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setTitle(pref.getTitle());
        setAppBarExpanded(true);
        return true;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the current title after recreation.
        outState.putCharSequence(TITLE_TAG_KEY, getTitle());
    }

}
