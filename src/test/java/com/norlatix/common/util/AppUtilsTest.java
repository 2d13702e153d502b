package com.norlatix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Lists of the app's own objects kept in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    static class Item {
        String title;

        Item(String title) {
            this.title = title;
        }
    }

    @Test
    public void aSavedListOfObjectsReadsBackAsThoseObjects() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.saveList(context, "items", Arrays.asList(new Item("Balance"), new Item("Cards")));

        List<Item> items = AppUtils.getList(context, "items", null, Item.class);

        assertEquals("Cards", items.get(1).title);
    }

    @Test
    public void savingAListKeepsTheOtherSettings() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.saveBoolean(context, "Balance", false);

        AppUtils.saveList(context, "items", Arrays.asList(new Item("Balance")));

        assertFalse(AppUtils.getBoolean(context, "Balance", true));
    }
}
