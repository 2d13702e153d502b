package com.xiaomi.jr.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.xiaomi.jr.guard.lockpattern.ChooseLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.ConfirmLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;
import com.xiaomi.jr.guard.lockpattern.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuardManagerTest {

    @Test
    public void unlockingTheDeviceLocksTheAppOnlyWithAGesturePattern() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuardManager guard = GuardManager.getInstance();
        Intent userPresent = new Intent(Intent.ACTION_USER_PRESENT);

        // no lock set: the device unlock changes nothing
        new UserPresentReceiver(guard).onReceive(activity, userPresent);
        guard.onActivityResumed(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        List<LockPatternView.Cell> pattern = Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2));
        LockPatternUtils.savePattern(activity, pattern);
        LockPatternUtils.setPatternPasswordEnabled(activity, true);
        assertTrue(LockPatternUtils.isPatternSet(activity));

        new UserPresentReceiver(guard).onReceive(activity, userPresent);
        guard.onActivityResumed(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuardActivity.class.getName(), started.getComponent().getClassName());

        // the saved pattern opens the lock, a different one doesn't
        assertTrue(LockPatternUtils.verifyPattern(activity, pattern));
        assertFalse(LockPatternUtils.verifyPattern(activity, pattern.subList(0, 3)));
    }

    /** Draws a pattern on the pattern view through the touches a finger makes. */
    private static void draw(LockPatternView view, int... cells) {
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = 0;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, t++, action,
                    w * (cells[i] % 3 + 0.5f), h * (cells[i] / 3 + 0.5f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static LockPatternView patternView(Activity activity) {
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
        draw(patternView(choose), 0, 1, 2, 5);
        assertTrue(choose.isFinishing());
        assertTrue(LockPatternUtils.isPatternSet(choose));

        ConfirmLockPatternActivity confirm = Robolectric.buildActivity(ConfirmLockPatternActivity.class,
                new Intent().putExtra("pattern_type", 3)).setup().get();
        draw(patternView(confirm), 0, 1, 2, 4);
        assertFalse(confirm.isFinishing());
        draw(patternView(confirm), 0, 1, 2, 5);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }
}
