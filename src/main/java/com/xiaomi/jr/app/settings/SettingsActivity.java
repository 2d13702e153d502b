/*
 * Hosts the settings screens in one container, starting with SettingsFragment and swapping in
 * sub-screens when a preference names a fragment. Each swap pushes the preference title onto
 * titleStack and onBackPressed pops it, so the toolbar title follows the fragment back stack. Only
 * the current title survives recreation, through the saved state bundle. Activity results with
 * request code 0 are handed to PermissionUtils.
 */
package com.xiaomi.jr.app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.utils.FragmentHelper;
import com.xiaomi.jr.permission.PermissionUtils;
import com.xiaomi.jr.scaffold.BaseActivity;

import java.util.Stack;

public class SettingsActivity extends BaseActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private static final String TITLE_TAG_KEY = "title_tag";
    /**
     * Holds one title per sub-screen opened in this activity instance; it is not saved, so after
     * recreation it starts empty and a back press falls back to the more_settings title.
     */
    private Stack<CharSequence> titleStack = new Stack<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // 来自权限设置
            PermissionUtils.onPermissionSettingsResult(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false on the root screen, and then the default back
        // handling finishes the activity.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            if (!this.titleStack.isEmpty()) {
                this.titleStack.pop();
                // Example: opening Privacy from Settings pushes its title; back pops it, the stack
                // is empty and the title returns to more_settings.
                if (this.titleStack.isEmpty()) {
                    setTitle(R.string.more_settings);
                } else {
                    setTitle(this.titleStack.peek());
                }
            } else {
                setTitle(R.string.more_settings);
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // On recreation the fragment manager restores the fragments itself, so only the title is
        // restored here.
        if (savedInstanceState == null) {
            FragmentHelper.replaceFragment(getSupportFragmentManager(), R.id.settings, new SettingsFragment(), "settings");
        } else {
            setTitle(savedInstanceState.getCharSequence(TITLE_TAG_KEY));
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // pref.getFragment() is the class name from the preference definition; the FragmentFactory
        // creates it and the preference's extras become its arguments.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        // The calling screen becomes the target fragment, with request code 0.
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        // The title is pushed only after the transaction is queued, keeping one stack entry per
        // back-stack entry.
        CharSequence title = pref.getTitle();
        setTitle(title);
        titleStack.push(title);
        // Returning true tells the preference library the navigation was handled here.
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(TITLE_TAG_KEY, getTitle());
    }
}
