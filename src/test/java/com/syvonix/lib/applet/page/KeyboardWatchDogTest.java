package com.syvonix.lib.applet.page;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** The keyboard provider's reports reach a page's watchdog, which tells only the last one (debounced). */
@RunWith(RobolectricTestRunner.class)
public class KeyboardWatchDogTest {

    @Test
    public void lastReportWithinTheDebounceWins() {
        final String[] told = {null};
        KeyboardWatchDog watchDog = new KeyboardWatchDog() {
            @Override public void onKeyboardOpen(int height) { told[0] = "open " + height; }
            @Override public void onKeyboardClosed(int height) { told[0] = "closed " + height; }
        };
        // Driven through the observer interface, as the keyboard provider drives it.
        KeyboardHeightObserver observer = watchDog;
        // An open followed by a close inside the debounce window: only the close is told.
        observer.onHeightChanged(300, 1, true);
        observer.onHeightChanged(0, 1, false);
        // The test assumes 60 ms outlasts the debounce delay; a longer delay would leave told[0]
        // unset.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals("closed 0", told[0]);
        observer.onHeightChanged(280, 1, true);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals("open 280", told[0]);
    }
}
