package com.xiaomi.jr.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.xiaomi.jr.StatisticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics: events reach OneTrack under their category, with the app's naming rules.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Before
    public void startStatistics() {
        Application app = RuntimeEnvironment.getApplication();
        // Statistics start before each test, so the events recorded below come from this test's
        // calls.
        MiStatSdk.init(app, app.getPackageName(), "");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastEvent(String name) {
        // Each recorded event is [name, parameters].
        List<Object[]> events = MiStatSdk.getOneTrack().getEvents();
        // Throws if nothing was tracked.
        Object[] last = events.get(events.size() - 1);
        assertEquals(name, last[0]);
        return (Map<String, Object>) last[1];
    }

    @Test
    public void eventIsTrackedUnderItsCategoryWithoutLeadingDollarOrDispatchTag() {
        Map<String, String> params = new HashMap<>();
        params.put("item", "version");
        params.put("dispatch_algorithm", "a1");
        // The name's leading "$" and the dispatch_algorithm parameter must both be dropped before
        // the event reaches the recorder.
        EventTracker.trackEvent(RuntimeEnvironment.getApplication(), "setting", "$AppClick", params);

        Map<String, Object> event = lastEvent("AppClick");
        assertEquals("setting", event.get(MiStatSdk.EVENT_GROUP));
        assertEquals("version", event.get("item"));
        assertFalse(event.containsKey("dispatch_algorithm"));
    }

    @Test
    public void qualityEventTakesPairsAndATrailingValue() {
        // Category, then name, then key/value pairs; a trailing odd argument is stored under
        // "value".
        StatisticsTracker.trackEvent("face_verify", "slow", "time", "1200", "retry");

        Map<String, Object> event = lastEvent("slow");
        assertEquals("face_verify", event.get(MiStatSdk.EVENT_GROUP));
        assertEquals("1200", event.get("time"));
        assertEquals("retry", event.get("value"));
    }
}
