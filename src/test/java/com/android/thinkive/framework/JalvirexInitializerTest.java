package com.android.thinkive.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.jalvirex.framework.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework's synchronous start: configuration read, and the X5 pre-init service only after the privacy agreement. */
@RunWith(RobolectricTestRunner.class)
public class JalvirexInitializerTest {

    @Test
    public void startReadsTheConfigurationAndPreInitsX5OnlyAfterAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the privacy agreement, start still reads the configuration but starts no
        // service.
        JalvirexInitializer.getInstance().initialze(app);
        assertEquals("true", ConfigManager.getInstance().getSystemConfigValue("supportSocketEnable"));
        assertNull(shadowOf(app).getNextStartedService());

        JalvirexInitializer.getInstance().setSignPrivacyAgreement(true);
        // A second call after agreement is allowed, and it now starts PreInitX5Service.
        JalvirexInitializer.getInstance().initialze(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PreInitX5Service.class.getName(), started.getComponent().getClassName());
    }
}
