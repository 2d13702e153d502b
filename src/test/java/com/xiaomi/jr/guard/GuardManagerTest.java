package com.xiaomi.jr.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.jr.guard.fingerprint.FingerprintSettings;
import com.xiaomi.jr.guard.lockpattern.ChooseLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.ConfirmLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;
import com.xiaomi.jr.guard.lockpattern.LockPatternView;
import com.xiaomi.jr.start.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The app lock: a gesture pattern, the account password and fingerprint.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardManagerTest {

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void unlockingTheDeviceLocksTheAppOnlyWithAGesturePattern() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuardManager guard = GuardManager.getInstance();
        Intent userPresent = new Intent(Intent.ACTION_USER_PRESENT);

        // no lock set: the device unlock changes nothing
        new UserPresentReceiver(guard).onReceive(activity, userPresent);
        // The receiver alone starts nothing; the guard shows on the next resume.
        guard.onActivityResumed(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        List<LockPatternView.Cell> pattern = Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2));
        LockPatternUtils.savePattern(activity, pattern);
        // The pattern is both saved and enabled before isPatternSet is checked.
        LockPatternUtils.setPatternPasswordEnabled(activity, true);
        assertTrue(LockPatternUtils.isPatternSet(activity));

        new UserPresentReceiver(guard).onReceive(activity, userPresent);
        guard.onActivityResumed(activity);
        // Lets the guard start posted on resume run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuardActivity.class.getName(), started.getComponent().getClassName());

        // the saved pattern opens the lock, a different one doesn't
        assertTrue(LockPatternUtils.verifyPattern(activity, pattern));
        // The first three cells, a prefix of the saved pattern, do not verify.
        assertFalse(LockPatternUtils.verifyPattern(activity, pattern.subList(0, 3)));

        // the guard's switch to the account password: the account's check opens the lock and clears it
        shadowOf(AccountManager.get(activity)).addAuthenticator("com.xiaomi");
        shadowOf(AccountManager.get(activity)).addAccount(new Account("alice", "com.xiaomi"));
        // The guard screen is built from the intent the resume started.
        GuardActivity shown = Robolectric.buildActivity(GuardActivity.class, started).setup().get();
        Touch.tap(shown.findViewById(R.id.switch_password_text));
        // The account check ends off the main looper, so the loop keeps idling it for up to 5 s of
        // wall time until the screen finishes.
        for (long end = System.currentTimeMillis() + 5000; !shown.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(shown.isFinishing());
        assertFalse(LockPatternUtils.isPatternSet(activity));
    }

    /** Draws a pattern on the pattern view through the touches a finger makes. */
    private static void draw(LockPatternView view, int... cells) {
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = 0;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Every event shares down time 0, so they form one gesture with rising event times.
            view.dispatchTouchEvent(MotionEvent.obtain(0, t++, action,
                    w * (cells[i] % 3 + 0.5f), h * (cells[i] / 3 + 0.5f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static LockPatternView patternView(Activity activity) {
        // The pattern view must be a direct child of the content's first child; otherwise this
        // throws an AssertionError.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof LockPatternView) {
                return (LockPatternView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no pattern view");
    }

    @Test
    public void gesturePasswordIsSetTwiceAndThenConfirmed() {
        ChooseLockPatternActivity choose = Robolectric.buildActivity(ChooseLockPatternActivity.class,
                new Intent().putExtra("pattern_type", 1)).setup().get();
        draw(patternView(choose), 0, 1, 2, 5);
        // The second drawing must repeat the first before the screen finishes and the pattern is
        // saved.
        draw(patternView(choose), 0, 1, 2, 5);
        assertTrue(choose.isFinishing());
        assertTrue(LockPatternUtils.isPatternSet(choose));

        ConfirmLockPatternActivity confirm = Robolectric.buildActivity(ConfirmLockPatternActivity.class,
                new Intent().putExtra("pattern_type", 3)).setup().get();
        // A different four-cell pattern leaves the screen open.
        draw(patternView(confirm), 0, 1, 2, 4);
        assertFalse(confirm.isFinishing());
        draw(patternView(confirm), 0, 1, 2, 5);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void enrolledFingerprintUnlocksTheGuard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("alice", "com.xiaomi"));
        ShadowFingerprintManager fingerprints = Shadow.extract(
                activity.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // One enrolled fingerprint, on detected hardware, so the guard offers fingerprint.
        fingerprints.setDefaultFingerprints(1);
        FingerprintSettings.setEnabled(activity, true);

        GuardActivity guard = Robolectric.buildActivity(GuardActivity.class).setup().get();
        // Runs the tasks due within 300 ms, so anything the guard posts with a short delay has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(guard.isFinishing());
        assertEquals("Touch the fingerprint sensor to unlock",
                ((TextView) guard.findViewById(R.id.fingerprint_message)).getText().toString());

        // the scan's prompt cancels by its button, which shows the switch to the account password
        FingerprintPromptDialog prompt = (FingerprintPromptDialog) guard.getSupportFragmentManager()
                .findFragmentByTag(FingerprintPromptDialog.FINGERPRINT_PROMPT_TAG);
        Button cancel = prompt.getDialog().findViewById(R.id.cancel);
        assertEquals("Cancel", cancel.getText().toString());
        // The switch to the password stays hidden while the scan's prompt is up.
        assertFalse(guard.findViewById(R.id.switch_password_text).isShown());
        Touch.tap(cancel);
        assertNull(guard.getSupportFragmentManager().findFragmentByTag(FingerprintPromptDialog.FINGERPRINT_PROMPT_TAG));
        assertTrue(guard.findViewById(R.id.switch_password_text).isShown());

        // the fingerprint mark starts the scan again
        Touch.tap(guard.findViewById(R.id.fingerprint_icon));
        // This success goes to the scan restarted by the icon tap.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guard.isFinishing());
    }
}
