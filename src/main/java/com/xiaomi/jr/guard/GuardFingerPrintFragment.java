/*
 * Fingerprint unlock page. It shows the account avatar and a hint, makes the fingerprint icon a
 * tap target that restarts scanning, and adds a link to the password check, all routed through the
 * GuardCallback. Lockout state lives in failedAttempts, which is loaded from FingerprintSettings
 * when the view is built and forced to the limit of 5 by onLockedOut.
 */
package com.xiaomi.jr.guard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.AvatarLoader;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.guard.fingerprint.FingerprintSettings;

public class GuardFingerPrintFragment extends GuardBaseFragment {
    private int failedAttempts;
    private TextView hintView;
    private TextView messageView;
    private ImageView fingerprintIconView;
    private View switchPasswordView;
    private ImageView avatarView;

    /**
     * The loader's result is applied on the UI thread, and dropped if the activity is no longer
     * alive.
     */
    private void loadAvatar() {
        AvatarLoader.load(getResources().getDimensionPixelSize(R.dimen.setting_avatar_size), drawable -> {
            Activity activity = getActivity();
            if (ActivityStateChecker.isActivityAlive(activity)) {
                activity.runOnUiThread(() -> avatarView.setImageDrawable(drawable));
            }
        });
    }

    public boolean isLockedOut() {
        // 5 is the limit: a stored count of 4 still allows scanning, while 5 or more does not.
        return failedAttempts >= 5;
    }

    /**
     * Needs the view to exist, since it writes to hintView. The count is persisted, so a newly
     * built page also starts locked out.
     */
    public void onLockedOut() {
        hintView.setText(R.string.lockpattern_guard_wrong_too_much);
        failedAttempts = 5;
        FingerprintSettings.setWrongAttempts(getActivity(), failedAttempts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guard_fingerprint_fragment, container, false);
        // Read on every view build, so the lockout carries over to a new fragment or activity.
        failedAttempts = FingerprintSettings.getWrongAttempts(getActivity());
        hintView = (TextView) view.findViewById(R.id.fingerprint_hint);
        messageView = (TextView) view.findViewById(R.id.fingerprint_message);
        switchPasswordView = view.findViewById(R.id.switch_password_text);
        switchPasswordView.setOnClickListener(view1 -> {
            if (callback != null) {
                callback.switchToPassword();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });
        fingerprintIconView = (ImageView) view.findViewById(R.id.fingerprint_icon);
        fingerprintIconView.setOnClickListener(v -> {
            // Taps while locked out are ignored.
            if (!isLockedOut()) {
                if (callback != null) {
                    callback.switchToFingerprint();
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        if (AccountManager2.getInstance().isLoggedIn()) {
            loadAvatar();
        } else {
            avatarView.setImageResource(R.drawable.setting_avatar_placeholder);
        }

        if (isLockedOut()) {
            hintView.setText(R.string.lockpattern_guard_wrong_too_much);
        } else {
            hintView.setText("");
        }

        return view;
    }

    /**
     * Needs the view to exist. Hiding uses INVISIBLE, so the layout keeps the link's space.
     */
    public void setSwitchPasswordVisible(boolean visible) {
        switchPasswordView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
