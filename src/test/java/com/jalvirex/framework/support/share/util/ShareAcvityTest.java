package com.jalvirex.framework.support.share.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.framework.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Sharing the app: the host screen opens the share with the link and the app's icon, then closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareAcvityTest {

    @Test
    public void shareAppSharesTheGivenIconAsItsImage() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        ShareAppUtil.TEST_IMAGE = null;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareAppNewActivy.showShareDilog(host, "App", "Get the app", "https://download.example/app", R.drawable.ic_launcher);

        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<ShareAcvity> share = Robolectric.buildActivity(ShareAcvity.class, started).setup();
        share.windowFocusChanged(true);

        Intent chooser = shadowOf(share.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the image handed to the share is the icon, written out as a picture file
        assertNotNull(ShareAppUtil.TEST_IMAGE);
        assertTrue(new File(ShareAppUtil.TEST_IMAGE).length() > 0);
    }
}
