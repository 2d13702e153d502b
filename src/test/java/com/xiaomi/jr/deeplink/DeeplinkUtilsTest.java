package com.xiaomi.jr.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Deep-link routing: exact routes (by the link without its query), patterns, old links, and the
 * default route of any other link.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkUtilsTest {
    private static final String HOME = "https://api.finance.example/app/home";

    public static class HomeActivity extends Activity {
    }

    public static class PageActivity extends Activity {
    }

    /** The routes that the app's start registered are dropped: these are the router's own rules. */
    @Before
    @After
    public void clearRoutes() {
        DeeplinkConfig.sSimpleRoutes.clear();
        DeeplinkConfig.sPatternRoutes.clear();
        DeeplinkConfig.sDeprecatedLinks.clear();
        DeeplinkConfig.sDefaultRouteBuilder = null;
        DeeplinkConfig.sDeeplinkProcessor = null;
        DeeplinkConfig.sUrlTranslator = null;
    }

    @Test
    public void exactRouteOpensItsActivityWithLinkTitleAndProcessorFlags() {
        DeeplinkConfig.addSimpleRouteBuilders(Collections.singletonMap(HOME, url ->
                new DeeplinkPolicy.ActivityTarget(HomeActivity.class,
                        (caller, u, target) -> target.extras.putInt(DeeplinkUtils.EXTRA_INTENT_FLAGS,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP), null, null)));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(DeeplinkUtils.openDeeplink(caller, "Home", HOME + "?id=mine"));

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HOME + "?id=mine", started.getStringExtra("url"));
        assertEquals("Home", started.getStringExtra("title"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void oldLinkIsRoutedAsItsReplacementAndPatternsGoToTheirHandler() {
        DeeplinkConfig.addDeprecatedDeeplinkTable(Collections.singletonMap("mifi://home", HOME));
        DeeplinkConfig.addSimpleRouteBuilders(Collections.singletonMap(HOME, url ->
                new DeeplinkPolicy.ActivityTarget(HomeActivity.class, null, null, null)));
        Intent[] handled = new Intent[1];
        DeeplinkConfig.addPatternRouteBuilders(Collections.singletonMap(
                (ctx, url) -> url.startsWith("https://trade.example/"),
                url -> new DeeplinkPolicy.CustomTarget((caller, intent) -> handled[0] = intent, null, null)));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        DeeplinkUtils.openDeeplink(caller, null, "mifi://home");
        assertEquals(HomeActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());

        DeeplinkUtils.openDeeplink(caller, null, "https://trade.example/pay?o=1");
        assertEquals("https://trade.example/pay?o=1", handled[0].getStringExtra("url"));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void outsideIntentsUrlExtraOpensAsItsReplacement() {
        DeeplinkConfig.addDeprecatedDeeplinkTable(Collections.singletonMap("mifi://home", HOME));
        DeeplinkConfig.addSimpleRouteBuilders(Collections.singletonMap(HOME, url ->
                new DeeplinkPolicy.ActivityTarget(HomeActivity.class, null, null, null)));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        CustomDeeplinkHandler.handleIntent(caller, new Intent().putExtra("url", "mifi://home"));
        assertEquals(HOME, shadowOf(caller).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void unknownLinkGoesToTheDefaultPageAndWithoutOneNothingOpens() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DeeplinkUtils.openDeeplink(caller, null, "https://unknown.example/x"));

        DeeplinkConfig.setDefaultRouteBuilder(url -> {
            Bundle extras = new Bundle();
            extras.putInt("page_type", 1);
            return new DeeplinkPolicy.ActivityTarget(PageActivity.class, null, url, extras);
        });
        assertTrue(DeeplinkUtils.openDeeplink(caller, null, "https://unknown.example/x"));
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("page_type", 0));
        assertEquals("https://unknown.example/x", started.getStringExtra("url"));
    }
}
