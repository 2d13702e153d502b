/*
 * Runs the unlock screen that covers the app, choosing a fingerprint page, a lock-pattern page or
 * both from current settings, with the account password check as a fallback. onCreate and onResume
 * derive the unlock mode, setAuthMode builds and wires the fragments, and switchFragment swaps the
 * visible one. Fingerprint scanning starts from a task posted shortly after resume. Its results
 * come back through the FingerprintCallback methods, which show or dismiss a
 * FingerprintPromptDialog. A new guard finishes the previous one, and finish clears the static
 * reference unless that hand-off is in progress.
 */
package com.xiaomi.jr.guard;

import android.annotation.TargetApi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PasswordVerifier;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.lifecycle.ForegroundListener;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.guard.fingerprint.FingerprintAuthenticator;
import com.xiaomi.jr.guard.fingerprint.FingerprintSettings;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;

import org.aspectj.lang.JoinPoint;

public class GuardActivity extends FragmentActivity implements GuardCallback, FingerprintCallback, ForegroundListener {
    /**
     * Most recently created guard; cleared in finish unless a newer instance is replacing this
     * one.
     */
    private static GuardActivity instance;
    // Set while a new instance finishes the previous one, so that the new instance stays registered.
    private static boolean recreating;
    private GuardBaseFragment currentFragment;
    private GuardSettings.UnlockMode authMode;
    private FingerprintPromptDialog promptDialog;
    private GuardFingerPrintFragment fingerprintFragment;
    private GuardLockPatternFragment lockPatternFragment;
    /**
     * Posted 200 ms after onResume and removed in onPause. It skips starting a scan when the
     * current fingerprint page is locked out or fingerprint is no longer available.
     */
    private final Runnable fingerprintCheckTask;

    public GuardActivity() {
        currentFragment = null;
        authMode = GuardSettings.UnlockMode.None;
        fingerprintFragment = null;
        lockPatternFragment = null;
        fingerprintCheckTask = () -> {
            if (currentFragment instanceof GuardFingerPrintFragment && ((GuardFingerPrintFragment) currentFragment).isLockedOut()) {
                return;
            }
            if (FingerprintSettings.isAvailable(getApplicationContext())) {
                startFingerprintAuth();
            }
        };
    }

    private void cancelFingerprintAuth() {
        FingerprintAuthenticator.getInstance(this).cancelSignal();
    }

    /**
     * Called on a successful unlock: both wrong-attempt counters go back to 0, so the next guard
     * starts fresh.
     */
    private void clearCredentialsAndFinish() {
        LockPatternUtils.setWrongAttemptCount(this, 0);
        FingerprintSettings.setWrongAttempts(this, 0);
        finish();
    }

    /**
     * Runs the account password check. switchToPassword sets the GuardSettings enabled flag before
     * calling here and the result handler clears it, so a second request while one is pending is
     * ignored.
     */
    private void confirmCredentials() {
        String message = "confirmCredentialsOnGuardFail: " + this;
        String[] argArray = new String[]{};
        MifiLog.i(message, argArray);
        GuardHelper.runAuthentication(this, passwordVerifyResult -> {
            String resultMessage = "confirmCredentialsOnGuardFail: return from  ConfirmCredentials.confirmCredentials" + GuardActivity.this;
            String[] resultOptions = new String[]{};
            MifiLog.i(resultMessage, resultOptions);
            // Locks the current page's input for 200 ms, so taps landing while the result is
            // handled are dropped.
            if (currentFragment != null) {
                currentFragment.lockInput();
            }

            if (passwordVerifyResult == PasswordVerifier.VerifyResult.PASS) {
                UnlockAnalytics.trackUnlock("system", "succeed");
                GuardManager.getInstance().clearPreferences(GuardActivity.this);
                finish();
            } else {
                UnlockAnalytics.trackUnlock("system", passwordVerifyResult == PasswordVerifier.VerifyResult.CANCEL ? "cancel" : "failed");
                // In the combined mode the pattern page remains as another way in, so the guard
                // stays in front; otherwise the task is sent to the background.
                if (authMode != GuardSettings.UnlockMode.BothPatternAndFingerMode) {
                    moveTaskToBack(true);
                }
            }

            GuardSettings.getInstance().setEnabled(false);
        });
    }

    public static GuardActivity getInstance() {
        return instance;
    }

    /**
     * Creates the needed fragments lazily and reuses them across calls. In the combined mode both
     * exist, but the pattern page is shown first. For None no case matches, target stays null and
     * switchFragment only marks the old page not ready. Every existing fragment gets this activity
     * as callback and the new mode, even one that is not shown.
     */
    private void setAuthMode(GuardSettings.UnlockMode mode) {
        GuardBaseFragment target = null;
        switch (mode) {
            case FingerPrintMode:
                if (fingerprintFragment == null) {
                    fingerprintFragment = new GuardFingerPrintFragment();
                }
                target = fingerprintFragment;
                break;
            case LockPatternMod:
                if (lockPatternFragment == null) {
                    lockPatternFragment = new GuardLockPatternFragment();
                }
                target = lockPatternFragment;
                break;
            case BothPatternAndFingerMode:
                if (fingerprintFragment == null) {
                    fingerprintFragment = new GuardFingerPrintFragment();
                }
                if (lockPatternFragment == null) {
                    lockPatternFragment = new GuardLockPatternFragment();
                }
                target = lockPatternFragment;
                break;
        }
        if (fingerprintFragment != null) {
            fingerprintFragment.setCallback(this);
            fingerprintFragment.setMode(mode);
        }
        if (lockPatternFragment != null) {
            lockPatternFragment.setCallback(this);
            lockPatternFragment.setMode(mode);
        }

        switchFragment(target);
    }

    /**
     * The ready flag marks the current page: the old page is cleared before the new one is set.
     * The replace transaction is committed asynchronously, while currentFragment changes at once.
     */
    private void switchFragment(GuardBaseFragment fragment) {
        if (currentFragment != null) {
            currentFragment.setReady(false);
        }
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        currentFragment = fragment;
        currentFragment.setReady(true);
    }

    @Override
    public void finish() {
        super.finish();
        // During the hand-off in onCreate, the static reference is left alone and the flag is
        // reset for the next time.
        if (!recreating) {
            instance = null;
        }
        recreating = false;
        GuardManager.getInstance().resetGuardLaunching();
    }

    @Override
    public void onAuthenticationError(int msgId) {
        if (!ActivityStateChecker.isActivityAlive(this)) {
            return;
        }

        // Reuses the prompt only if this same activity built it. A prompt from an earlier instance
        // is dismissed and rebuilt, so its listeners call into this one.
        if (promptDialog == null || promptDialog.getHostActivity() != this) {
            dismissPrompt();

            promptDialog = new FingerprintPromptDialog();
            promptDialog.setCancelable(false);

            // Both buttons stop scanning, close the prompt and reveal the switch-to-password link;
            // the cancel button also records a fingerprint cancel.
            promptDialog.setConfirmListener(view -> {
                cancelFingerprintAuth();
                dismissPrompt();
                setFingerprintPaused(true);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });

            promptDialog.setCancelListener(view -> {
                cancelFingerprintAuth();
                UnlockAnalytics.trackUnlock("fingerprint", "cancel");
                dismissPrompt();
                setFingerprintPaused(true);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }

        promptDialog.setIconResource(R.drawable.fingerprint_red);
        promptDialog.setMessageResource(msgId);
        promptDialog.show(this);
        // Hides the switch-to-password link while the prompt is up.
        setFingerprintPaused(false);
    }

    public void dismissPrompt() {
        if (promptDialog != null) {
            DialogManager.dismissDialog(promptDialog);
            promptDialog = null;
        }
    }

    @Override
    public void onAuthenticationFailed() {
        dismissPrompt();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpMsg) {
        // Only help code 1011 is acted on: scanning stops, a cancel is recorded and the prompt
        // closes. Other codes are ignored.
        if (1011 == helpCode) {
            cancelFingerprintAuth();
            UnlockAnalytics.trackUnlock("fingerprint", "cancel");
            dismissPrompt();
        }
    }

    @Override
    public void onAuthenticationSucceeded(int code) {
        dismissPrompt();
        // A result code of 7 starts the password check and, if the fingerprint page is current,
        // marks it locked out; any other code unlocks by finishing.
        if (code == 7) {
            switchToPassword();
            if (currentFragment instanceof GuardFingerPrintFragment) {
                ((GuardFingerPrintFragment) currentFragment).onLockedOut();
            }
        } else {
            finish();
        }
    }

    /**
     * Back never finishes the guard; the whole task goes to the background instead.
     */
    @Override
    public void onBackPressed() {
        GuardManager.getInstance().resetGuardLaunching();
        moveTaskToBack(true);
    }

    /**
     * Moves to the pattern page; if no pattern fragment was ever created, switchFragment only
     * marks the current page not ready.
     */
    @Override
    public void onLockedOut() {
        switchFragment(lockPatternFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. recreating must be true before the old instance finishes, so that
        // its finish leaves the reference alone, and the new instance is stored only afterwards.
        if (instance != null) {
            recreating = true;
            instance.finish();
        }
        instance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.guard_activity);

        authMode = determineAuthMode();
        // Clears any pending password-check flag left from earlier, so switchToPassword can start
        // one.
        GuardSettings.getInstance().setEnabled(false);
        setAuthMode(authMode);

        // After recreation the restored prompt dialog fragment is a new instance whose listener
        // fields are unset, so it is dismissed.
        if (savedInstanceState != null) {
            dismissStalePrompt(getSupportFragmentManager());
        }
    }

    @Override
    protected void onDestroy() {
        String message = "onDestroy: " + this;
        String[] argArray = new String[]{};
        MifiLog.i(message, argArray);
        super.onDestroy();
        // Detaches this activity from the fragments, so they no longer call into it after
        // destruction.
        if (fingerprintFragment != null) {
            fingerprintFragment.setCallback(null);
        }

        if (lockPatternFragment != null) {
            lockPatternFragment.setCallback(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GuardManager.getInstance().resetGuardLaunching();
        // Cancels a scan start that is still pending from onResume.
        GuardManager.getInstance().getHandler().removeCallbacks(fingerprintCheckTask);
    }

    @Override
    protected void onResume() {
        String arg = "onResume: " + this;
        String[] argArray = new String[]{};
        MifiLog.i(arg, argArray);

        super.onResume();
        // Settings may have changed while paused, so the mode is recomputed and pushed to both
        // fragments.
        GuardSettings.UnlockMode unlockMode = determineAuthMode();
        if (fingerprintFragment != null) {
            fingerprintFragment.setMode(unlockMode);
        }
        if (lockPatternFragment != null) {
            lockPatternFragment.setMode(unlockMode);
        }
        if (unlockMode != authMode) {
            authMode = unlockMode;
            // With no unlock method left there is nothing to guard, so the activity finishes.
            if (unlockMode == GuardSettings.UnlockMode.None) {
                if (currentFragment != null) {
                    currentFragment.setReady(false);
                }
                this.finish();
            } else {
                setAuthMode(unlockMode);
            }
        }

        // The delayed start is scheduled only when fingerprint is usable, the mode includes it and
        // an account is logged in.
        if (FingerprintSettings.isAvailable(getApplicationContext()) && (unlockMode == GuardSettings.UnlockMode.FingerPrintMode || unlockMode == GuardSettings.UnlockMode.BothPatternAndFingerMode)
                && AccountManager2.getInstance().isLoggedIn()) {
            GuardManager.getInstance().getHandler().postDelayed(fingerprintCheckTask, 200);
        }
    }

    private void dismissStalePrompt(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("fingerprint_prompt");
        if (fragment != null && fragment instanceof FingerprintPromptDialog) {
            ((FingerprintPromptDialog) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Fingerprint available and pattern enabled gives BothPatternAndFingerMode; only one of them
     * gives that single mode; neither gives None.
     */
    private GuardSettings.UnlockMode determineAuthMode() {
        GuardSettings.UnlockMode mode = GuardSettings.UnlockMode.None;
        boolean fingerprintAvailable = FingerprintSettings.isAvailable(this);
        boolean patternEnabled = LockPatternUtils.isPatternPasswordEnabled(this);

        if (fingerprintAvailable && patternEnabled) {
            mode = GuardSettings.UnlockMode.BothPatternAndFingerMode;
        } else if (fingerprintAvailable) {
            mode = GuardSettings.UnlockMode.FingerPrintMode;
        } else if (patternEnabled) {
            mode = GuardSettings.UnlockMode.LockPatternMod;
        }

        return mode;
    }

    /**
     * Passing true shows the switch-to-password link, and false makes it invisible while keeping
     * its space. It does nothing unless the fingerprint page is current.
     */
    private void setFingerprintPaused(boolean paused) {
        if (currentFragment instanceof GuardFingerPrintFragment) {
            ((GuardFingerPrintFragment) currentFragment).setSwitchPasswordVisible(paused);
        }
    }

    @Override
    public void switchToFingerprint() {
        startFingerprintAuth();
        setFingerprintPaused(false);
    }

    @Override
    public void switchToPassword() {
        // Starts the password check only when none is pending; see confirmCredentials.
        if (!GuardSettings.getInstance().isEnabled()) {
            GuardSettings.getInstance().setEnabled(true);
            confirmCredentials();
        }
    }

    @Override
    public void onUnlockSucceeded() {
        clearCredentialsAndFinish();
    }

    /**
     * When FingerprintAuthenticator asks for it, the verify prompt is shown first. Scanning then
     * starts in both cases, with results routed through a WeakFingerprintCallback wrapping this
     * activity.
     */
    @TargetApi(23)
    private void startFingerprintAuth() {
        if (FingerprintAuthenticator.shouldUseFingerprintCheck()) {
            onAuthenticationError(R.string.fingerprint_verify_prompt);
        }

        WeakFingerprintCallback fingerPrintWeakFingerprintCallback = new WeakFingerprintCallback(this);
        FingerprintAuthenticator.getInstance(this).authenticate(fingerPrintWeakFingerprintCallback);
    }

    static final void logMessageOne(GuardActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void logMessageTwo(GuardActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void logMessageThree(GuardActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void logMessageFour(GuardActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }
}
