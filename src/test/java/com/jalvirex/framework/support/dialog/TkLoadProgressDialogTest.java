package com.jalvirex.framework.support.dialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The loading dialog: shown through the screen's fragment manager, closed while the screen is in the background. */
@RunWith(RobolectricTestRunner.class)
public class TkLoadProgressDialogTest {

    @Test
    public void dismissedWhileTheScreenIsStoppedItStaysClosedOnReturn() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        TkLoadProgressDialog dialog = new TkLoadProgressDialog();
        dialog.show(controller.get().getSupportFragmentManager(), "loading");

        controller.pause().stop();
        dialog.dismiss();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isAdded());
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}
