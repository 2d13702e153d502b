/*
 * Unlocks with a drawn pattern checked against the stored one through LockPatternUtils, reporting
 * each try to UnlockAnalytics and success or lockout to the host through callback. The wrong-try
 * count is saved after every failure and read back in onCreateView, so a lockout at five survives
 * recreation; locking out disables the pattern view and asks the host to switch to password entry.
 * updateStage turns Stage values into display mode and hint text, and a delayed runnable wipes a
 * wrong full-length pattern after two seconds unless drawing starts again. Links switch to
 * fingerprint or password entry.
 */
package com.xiaomi.jr.guard;

import org.aspectj.lang.JoinPoint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.AvatarLoader;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;
import com.xiaomi.jr.guard.lockpattern.LockPatternView;

import java.util.List;

public class GuardLockPatternFragment extends GuardBaseFragment {

    /**
     * Delay in milliseconds before a wrong pattern is wiped from the view; scheduleClearPattern
     * posts the wipe with it.
     */
    private static final int RESET_DELAY_MS2           = 2000;

    /**
     * States passed to updateStage to drive the pattern view's display and the hint text.
     */
    protected enum Stage {
        /**
         * Initial state
         */
        NeedToUnlock,
        /**
         * Wrong password
         */
        NeedToUnlockWrong,
        /**
         * The pattern entered is too short
         */
        ChoiceTooShort,
        /**
         * Too many wrong attempts
         */
        LockedOut,
        Login
    }

    private LockPatternView lockPatternView;
    private View            fingerprintSwitch;
    private View            passwordSwitch;
    private View            divider;

    private TextView  hintView;
    private ImageView avatarView;

    /**
     * Wrong tries so far, loaded from LockPatternUtils in onCreateView and saved back after each
     * failure; five or more means locked out, and the remaining-tries hint shows 5 minus this
     * value.
     */
    private int failedAttempts;

    /**
     * Loads the avatar at the settings avatar size; the drawable is set on the UI thread, and is
     * dropped if the activity is no longer alive when it arrives.
     */
    private void loadAvatar() {
        int resize = getResources().getDimensionPixelSize(R.dimen.setting_avatar_size);
        AvatarLoader.load(resize, (drawable) -> {
            Activity activity = getActivity();
            if (ActivityStateChecker.isActivityAlive(activity)) {
                activity.runOnUiThread(() -> avatarView.setImageDrawable(drawable));
            }
        });
    }

    @Override
    protected void onModeChanged() {
        // The views exist only after onCreateView, so a mode change that arrives earlier is
        // ignored here and picked up by the call at the end of onCreateView.
        if (fingerprintSwitch != null) {
            // The fingerprint link and its divider are shown or hidden together, visible only when
            // both pattern and fingerprint unlock are in use.
            if (getMode() == GuardSettings.UnlockMode.BothPatternAndFingerMode) {
                fingerprintSwitch.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                fingerprintSwitch.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate the whole activity on configuration change
        getActivity().recreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.guard_lockpattern_fragment, container, false);

        lockPatternView = (LockPatternView) contentView.findViewById(R.id.confirm_lock_pattern);
        // When no pattern password is enabled the pattern view is hidden, leaving only the switch
        // links.
        lockPatternView.setVisibility(LockPatternUtils.isPatternPasswordEnabled(getActivity()) ? View.VISIBLE : View.GONE);

        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setInStealthMode(LockPatternUtils.isStealthyModeEnabled(getActivity()));

        hintView = (TextView) contentView.findViewById(R.id.stage_hint);

        divider = contentView.findViewById(R.id.divider);

        fingerprintSwitch = contentView.findViewById(R.id.switch_fingerprint_text);

        // Both links ask the host to change unlock method when a callback is attached; the click
        // is passed to SensorsDataAutoTrackHelper either way.
        fingerprintSwitch.setOnClickListener((v) -> {
            if (callback != null) {
                callback.switchToFingerprint();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        passwordSwitch = contentView.findViewById(R.id.switch_password_text);

        passwordSwitch.setOnClickListener((v) -> {
            if (callback != null) {
                callback.switchToPassword();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        avatarView = (ImageView) contentView.findViewById(R.id.avatar);
        // Logged-in users get their avatar loaded asynchronously; everyone else sees the
        // placeholder drawable.
        if (AccountManager2.getInstance().isLoggedIn()) {
            loadAvatar();
        } else {
            avatarView.setImageResource(R.drawable.setting_avatar_placeholder);
        }

        hintView.setText("");
        // Restoring the persisted count keeps a lockout in force when the fragment is recreated: a
        // stored count of 5 goes straight to LockedOut and disables the pattern view.
        failedAttempts = LockPatternUtils.getWrongAttemptCount(getActivity());
        if (failedAttempts >= 5) {
            updateStage(GuardLockPatternFragment.Stage.LockedOut);
        }

        // Applies the current mode now that the switch views exist.
        onModeChanged();
        return contentView;
    }

    @Override
    public void onPause() {
        MifiLog.i("onPause:called " + this);
        super.onPause();
    }

    @Override
    public void onResume() {
        MifiLog.i("onResume:called " + this);

        super.onResume();
        // Nothing is checked while the activity is finishing or until isReady returns true.
        if (getActivity().isFinishing() || !isReady()) {
            return;
        }
        // With the settings flag off and input not otherwise locked, a persisted count of five or
        // more re-applies the lockout and sends the user to password entry again on every resume.
        if (!GuardSettings.getInstance().isEnabled() && !isInputLocked() && failedAttempts >= 5) {
            MifiLog.i("onResume:call switchConfirmCredentials " + this);
            updateStage(Stage.LockedOut);
            onTooManyAttempts();
        }
    }

    protected boolean isPatternCorrect(List<LockPatternView.Cell> pattern) {
        // Being protected, this check can be overridden; the default compares against the stored
        // pattern through LockPatternUtils.
        return LockPatternUtils.verifyPattern(getActivity(), pattern);
    }

    private void scheduleClearPattern() {
        // Removing any pending wipe first keeps only one runnable queued, so the two seconds
        // always count from the latest failure.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, RESET_DELAY_MS2);
    }

    private void onTooManyAttempts() {
        // Shows the too-many-tries hint and, when a callback is attached, hands over to password
        // entry.
        GuardHelper.showErrorHint(hintView, getString(R.string.lockpattern_guard_wrong_too_much));
        if (callback != null) {
            callback.switchToPassword();
        }
    }

    private void onPatternFailed() {
        // The pre-increment saves the new count: a stored 2 becomes 3 and the hint reads 5 - 3 = 2
        // tries left, while a stored 4 becomes 5 and triggers the lockout instead.
        LockPatternUtils.setWrongAttemptCount(getActivity(), ++failedAttempts);

        if (failedAttempts >= 5) {
            updateStage(GuardLockPatternFragment.Stage.LockedOut);
            onTooManyAttempts();
        } else {
            // Show the error message
            updateStage(GuardLockPatternFragment.Stage.NeedToUnlockWrong);
            scheduleClearPattern();
        }
    }

    private void onPatternSucceeded() {
        if (callback != null) {
            callback.onUnlockSucceeded();
        }
    }

    /**
     * The pattern listener that checks the pattern drawn by the user.
     */
    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Starting or clearing a pattern cancels any scheduled wipe, so a new drawing is not
            // erased partway through, and empties the hint.
            lockPatternView.removeCallbacks(clearPatternRunnable);
            hintView.setText("");
        }

        @Override
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
            hintView.setText("");
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A pattern of fewer than four cells is reported to analytics as a failed unlock but
            // does not count toward the five-try limit; only a full-length wrong pattern does.
            if (pattern.size() < 4) {
                UnlockAnalytics.trackUnlock(UnlockAnalytics.typePattern, UnlockAnalytics.resultFailed);
                updateStage(Stage.ChoiceTooShort);
            } else {
                if (isPatternCorrect(pattern)) {
                    UnlockAnalytics.trackUnlock(UnlockAnalytics.typePattern, UnlockAnalytics.resultSucceed);
                    onPatternSucceeded();
                } else {
                    UnlockAnalytics.trackUnlock(UnlockAnalytics.typePattern, UnlockAnalytics.resultFailed);
                    onPatternFailed();
                }
            }
        }
    };

    /**
     * Queued by scheduleClearPattern and cancelled whenever a new pattern starts or the pattern is
     * cleared.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };


    protected void updateStage(Stage stage) {
        switch (stage) {
            case NeedToUnlock:
                // when the activity first start and attempts > 0, show indicator
                if (failedAttempts > 0) {
                    String hint = String.format(getResources().getString(R.string.lockpattern_guard_left_try), 5 - failedAttempts);
                    hintView.setText(hint);
                } else {
                    // no failed attempts yet, show confirm hint
                    hintView.setText(R.string.lockpattern_guard_confirmed);
                }
                break;
            case NeedToUnlockWrong:
                // Marks the drawn path as wrong but keeps the view enabled, so the user can draw
                // again before the scheduled wipe.
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.setEnabled(true);
                lockPatternView.showError();
                String errorHint = String.format(getResources().getString(R.string.lockpattern_guard_left_try), 5 - failedAttempts);
                GuardHelper.showErrorHint(hintView, errorHint);
                break;
            case ChoiceTooShort:
                // A too-short pattern gets the same wrong display with its own hint, and no
                // delayed wipe is scheduled for it.
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.setEnabled(true);
                lockPatternView.showError();
                GuardHelper.showErrorHint(hintView, getString(R.string.lockpattern_recording_incorrect_too_short));
                break;
            case LockedOut:
                // Unlike the wrong-pattern stages, the view is disabled here instead of being left
                // open for a retry.
                lockPatternView.clearPattern();
                lockPatternView.setEnabled(false);
                GuardHelper.showErrorHint(hintView, getString(R.string.lockpattern_guard_wrong_too_much));
                break;
        }
    }

    /**
     * Each of these three helpers passes the message and options to MifiLog.d.
     */
    static final void logPatternFirst(GuardLockPatternFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logPatternSecond(GuardLockPatternFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logPatternThird(GuardLockPatternFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
