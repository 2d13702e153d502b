package com.xiaomi.jr.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The splash-ad store: updates replace the stored ads, and only ads whose time window holds
 * now are offered, with their tracking properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDatabaseHelperTest {

    private static AdItem ad(String id, long start, long end) {
        AdItem item = new AdItem();
        item.setId(id);
        item.setImage("https://img.example/" + id + ".png");
        item.setUrl("https://api.finance.example/app/home");
        item.setStartTime(start);
        item.setEndTime(end);
        item.setStat(Collections.singletonMap("element_id", id));
        return item;
    }

    @Test
    public void replacedAdsAreOfferedOnlyInsideTheirTimeWindow() throws Exception {
        AdDatabaseHelper db = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // The store refuses the main thread, as the app's ad executor does.
        List<AdItem> available = Executors.newSingleThreadExecutor().submit(() -> {
            // The second replace removes this row; ads are not merged.
            db.replaceAds(Arrays.asList(ad("old", 0, 1000)));
            db.replaceAds(Arrays.asList(ad("current", now - 60000, now + 60000),
                    ad("expired", now - 120000, now - 60000)));
            // Only ads whose window holds the current time are returned.
            return db.getAvailableAds();
        }).get();

        assertEquals(1, available.size());
        assertEquals("current", available.get(0).getId());
        // The stat map is stored and read back with the ad.
        assertEquals("current", available.get(0).getStat().get("element_id"));
    }
}
