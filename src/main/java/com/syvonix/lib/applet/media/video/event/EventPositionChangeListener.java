/*
 * Turns player position updates into onVideoTimeUpdate events sent to the page through
 * custom_event_onVideoEvent, converting both position and duration from milliseconds to seconds.
 */
package com.syvonix.lib.applet.media.video.event;

import com.syvonix.lib.applet.media.video.client.IPlayerClient;
import com.syvonix.lib.applet.page.PageCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventPositionChangeListener implements IPlayerClient.OnPositionChangeCallback
{
    private final PageCore pageCore;

    static {
        new Companion();
    }

    public EventPositionChangeListener(final PageCore pageCore) {
        this.pageCore = pageCore;
    }

    @Override
    public void onPositionChanged(final IPlayerClient player, final int position, final int duration) {
        try {
            // Division by 1000.0F keeps fractions: a position of 1500 and a duration of 60000
            // become currentTime 1.5 and duration 60.0.
            final String json = new JSONObject().put("eventName", "onVideoTimeUpdate").put("duration", Float.valueOf(duration / 1000.0F)).put("currentTime", Float.valueOf(position / 1000.0F)).put("videoPlayerId", player.getPlayerId()).toString();
            this.pageCore.sendToPage("custom_event_onVideoEvent", json);
        } catch (JSONException e) {
            // JSON errors escape unchecked with their original type.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
