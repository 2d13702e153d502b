package com.xiaomi.jr.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wide-screen side bar: on a tablet, Settings shows it beside its content, and an item opens its
 * page in the web screen once confirmed; on a phone no side bar shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSideBarTest {
    private static final String SIDE_BAR_TAG = "__mifi_side_bar";

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void items(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                items(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * DeviceUtils2.isTablet and WindowChangeAspect's listeners are fixed when their classes load:
     * instrumenting WindowChangeAspect's package gives this test a sandbox of its own (Robolectric keys
     * sandboxes by their instrumentation), where they load at the tablet's size.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp", instrumentedPackages = "com.miui.supportlite.window")
    public void onATabletSettingsShowTheSideBarWhoseItemOpensItsPage() {
        assertTrue(DeviceUtils2.isTablet);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View sideBar = settings.getWindow().getDecorView().findViewWithTag(SIDE_BAR_TAG);
        Rect content = onScreen(settings.findViewById(android.R.id.content));
        List<TextView> items = new ArrayList<>();
        items(sideBar, items);
        List<String> labels = new ArrayList<>();
        for (TextView item : items) {
            labels.add(item.getText().toString());
            Rect at = onScreen(item);
            assertTrue("not shown: " + item.getText(), item.isShown() && !at.isEmpty());
            // its icon and label whole: the label's line fits the room the icon and paddings leave
            Layout label = item.getLayout();
            assertTrue(item.getText() + " cut", label.getLineWidth(0) <= label.getWidth() && label.getHeight() <= item.getHeight());
            assertTrue(item.getText() + " over the content", at.right <= content.left);
            for (TextView other : items) {
                assertTrue(item.getText() + " over " + other.getText(), item == other || !Rect.intersects(at, onScreen(other)));
            }
        }
        assertEquals(Arrays.asList("Wealth", "Insurance", "Loans", "Daily check-in", "Phone top-up", "My assets", "Home"), labels);
        assertTrue(content.width() > 0 && content.height() > 0);

        Touch.tap(items.get(1));
        Touch.tap(((AlertDialog) settings.getSupportFragmentManager().findFragmentByTag("sidebar_nav_alert")).getPositiveButton());
        LinkableActivity page = Robolectric.buildActivity(LinkableActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        WebFragment web = (WebFragment) page.getSupportFragmentManager().findFragmentByTag("web");
        assertEquals("https://api.finance.example/insurance/index.html", shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void onAPhoneSettingsShowNoSideBar() {
        assertFalse(DeviceUtils2.isTablet);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(settings.getWindow().getDecorView().findViewWithTag(SIDE_BAR_TAG));
    }
}
