package com.xiaomi.jr.idcardverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdCardVerifyLauncherTest {

    private static IdCardVerifyLauncher.IdCardVerifyBuilder builder(Activity activity, List<Boolean> results) {
        return new IdCardVerifyLauncher.IdCardVerifyBuilder().setActivity(activity).setPartnerId("partner")
                .setFrom("test").setSign("sign").setSignTimeStamp("1").setCallback(results::add);
    }

    @Test
    public void verificationStopsAtTheIdCardSdkLicence() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
                .putBoolean("id_verify_privacy", true).commit();
        List<Boolean> results = new ArrayList<>();

        // a request without its log id is refused at once
        builder(activity, results).start();
        assertEquals("[false]", results.toString());
        assertEquals("invalid params", ShadowToast.getTextOfLatestToast());

        results.clear();
        builder(activity, results).setLogId("log-1").start();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // no licence for the ID-card SDK: the scan page isn't opened
        assertEquals("[false]", results.toString());
        assertEquals(activity.getString(R.string.detector_init_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
