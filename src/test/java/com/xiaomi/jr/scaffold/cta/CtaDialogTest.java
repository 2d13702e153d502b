package com.xiaomi.jr.scaffold.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.scaffold.R;
import com.xiaomi.jr.start.BehindCheckApp;
import com.xiaomi.jr.start.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Privacy consent: agreeing counts only with the box ticked; declining hands over to the exit
 * callback and leaves consent unpassed.
 */
@RunWith(RobolectricTestRunner.class)
public class CtaDialogTest {

    private FragmentActivity activity;
    /**
     * Counters in arrays so the listener lambdas can raise them.
     */
    private final int[] agreed = new int[1];
    private final int[] exited = new int[1];
    private AlertDialog dialog;

    @Before
    public void showConsent() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The test application stores consent as given; this takes it back so the dialog behaves
        // as on a first run.
        BehindCheckApp.firstRun(activity);
        CtaDialog.showCtaWithListeners(activity, (d, w) -> agreed[0]++, (d, w) -> exited[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by its tag once the looper has shown it.
        dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("cta");
    }

    @Test
    public void agreeCountsOnlyWithTickedBox() {
        // Unticked, agreeing neither passes consent nor calls the agree listener.
        Touch.tap(dialog.getPositiveButton());
        assertFalse(CtaPrefs.getPassed());
        assertEquals(0, agreed[0]);

        Touch.tap(dialog.getView().findViewById(R.id.agreement_checkbox));
        Touch.tap(dialog.getPositiveButton());
        assertTrue(CtaPrefs.getPassed());
        assertEquals(1, agreed[0]);
    }

    @Test
    public void declineCallsExit() {
        Touch.tap(dialog.getNegativeButton());
        assertEquals(1, exited[0]);
        // Declining leaves consent unpassed, so the next start asks again.
        assertFalse(CtaPrefs.getPassed());
    }
}
