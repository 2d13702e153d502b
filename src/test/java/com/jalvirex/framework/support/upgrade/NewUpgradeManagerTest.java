package com.jalvirex.framework.support.upgrade;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.thinkive.framework.JalvirexInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

/** The upgrade manager lives as long as the app does. */
@RunWith(RobolectricTestRunner.class)
public class NewUpgradeManagerTest {

    /** A screen that gets the manager and then closes; only a weak reference to it is kept. */
    private static WeakReference<Activity> screenThatGetsTheManagerAndCloses() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        NewUpgradeManager.getInstance(controller.get());
        controller.pause().stop().destroy();
        return new WeakReference<>(controller.get());
    }

    @Test
    public void closedScreenIsNotKeptByTheManager() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        WeakReference<Activity> screen = screenThatGetsTheManagerAndCloses();

        for (int i = 0; i < 20 && screen.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(screen.get());
    }
}
