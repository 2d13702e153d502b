/*
 * Forwards buffering progress from a player client to the page as an onVideoProgress event inside
 * a custom_event_onVideoEvent message, with the player id and the reported percentage under
 * buffered.
 */
package com.syvonix.lib.applet.media.video.event;

import com.syvonix.lib.applet.media.video.client.IPlayerClient;
import com.syvonix.lib.applet.page.PageCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventBufferingListener implements IPlayerClient.OnBufferingUpdateListener
{
    private final PageCore pageCore;

    static {
        new Companion();
    }

    public EventBufferingListener(final PageCore pageCore) {
        this.pageCore = pageCore;
    }

    @Override
    public void onBufferingUpdate(final IPlayerClient player, final int percent) {
        try {
            // The percentage is passed through unscaled; for example, 40 is sent as buffered: 40.
            this.pageCore.sendToPage("custom_event_onVideoEvent", new JSONObject().put("eventName", "onVideoProgress").put("videoPlayerId", player.getPlayerId()).put("buffered", percent).toString());
        } catch (JSONException e) {
            // JSON errors escape unchecked with their original type, so callers see a
            // JSONException without a declared throws clause.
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
