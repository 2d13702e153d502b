package com.xiaomi.jr.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
}
