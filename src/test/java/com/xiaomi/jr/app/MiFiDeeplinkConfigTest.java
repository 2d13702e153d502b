package com.xiaomi.jr.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.jr.app.settings.SettingsActivity;
import com.xiaomi.jr.app.visitor.VisitorDescActivity;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's deep links, as the start registers them: each opens its screen, any other the generic page. */
@RunWith(RobolectricTestRunner.class)
public class MiFiDeeplinkConfigTest {

    private static Intent open(Activity caller, String url) {
        DeeplinkUtils.openDeeplink(caller, null, url);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void appLinksOpenTheirScreensAndUnknownOnesTheGenericPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(SettingsActivity.class.getName(),
                open(caller, UrlConstants.MORE_SETTINGS_URL).getComponent().getClassName());
        assertEquals(VisitorDescActivity.class.getName(),
                open(caller, UrlConstants.VISITOR_MODEL_URL).getComponent().getClassName());
        assertEquals(MiFinanceActivity.class.getName(),
                open(caller, UrlConstants.APP_HOME_URL).getComponent().getClassName());

        Intent page = open(caller, "https://m.finance.example/loan/index.html");
        assertEquals(LinkableActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("page_type", 0));
        assertEquals("https://m.finance.example/loan/index.html", page.getStringExtra("url"));
    }
}
