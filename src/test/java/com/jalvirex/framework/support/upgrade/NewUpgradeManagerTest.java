package com.jalvirex.framework.support.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.thinkive.framework.JalvirexInitializer;
import com.xiaomi.jr.start.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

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

    /** A forced upgrade's download dialog: its button pauses the download, then resumes it, and the dialog stays. */
    @Test
    public void forcedDownloadDialogPausesAndResumes() {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        UpgradeAction action = new UpgradeAction() {
            @Override public void startDownload() { calls.add("start"); }
            @Override public void startDownload(boolean isDown) { calls.add("start"); }
            @Override public void pauseDownload() { calls.add("pause"); }
            @Override public void resumeDownload() { calls.add("resume"); }
            @Override public void cancelDownload() { calls.add("cancel"); }
        };
        new UpgradeDefaultDialogManager(screen).downloadDialog(null, NewUpgradeManager.DownLoadState.STARTED,
                NewUpgradeManager.UpgradeMode.FORCE, NewUpgradeManager.UpgradeType.NATIVE, action);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = buttonIn(dialog.getWindow().getDecorView());
        assertEquals("暂停", button.getText().toString());

        Touch.tap(button);
        assertEquals("[pause]", calls.toString());
        assertTrue(dialog.isShowing());
        assertEquals("继续", button.getText().toString());

        Touch.tap(button);
        assertEquals("[pause, resume]", calls.toString());
        assertTrue(dialog.isShowing());
        assertEquals("暂停", button.getText().toString());
    }

    private static Button buttonIn(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = buttonIn(((ViewGroup) view).getChildAt(i));
                if (button != null) return button;
            }
        }
        return null;
    }
}
