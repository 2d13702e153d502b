package com.xiaomi.jr.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.app.visitor.MiFiVisitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An updated agreement from the server is shown for consent; declining it sends the user to the
 * visitor mode (as the start sets it up); a config without an update shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementDialogsTest {

    @Test
    public void decliningAnUpdatedAgreementOpensTheVisitorMode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A config whose updateFlag is false must show nothing, so no fragment is found under the
        // "agreement" tag.
        AgreementDialogs.showDialog(activity, new Gson().fromJson("{\"updateFlag\":false}", AgreementConfig.class));
        // The dialog is committed through the main looper, so the queue is drained before each
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("agreement"));

        AgreementDialogs.showDialog(activity, new Gson().fromJson("{\"updateFlag\":true,\"extraInfo\":\"Please read {1}\","
                + "\"privacyProtocolConfigs\":[{\"protocolName\":\"Privacy\",\"protocolUrl\":\"https://m.finance.example/privacy\"}]}",
                AgreementConfig.class));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("agreement");
        // Declining must open the visitor mode, not just close the dialog.
        dialog.getNegativeButton().performClick();

        assertEquals(MiFiVisitorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
