/*
 * Sends an onVideoSeeked event to the page after a player seek, carrying the player id and the
 * current position in whole seconds.
 */
package com.syvonix.lib.applet.media.video.event;

import com.syvonix.lib.applet.media.video.client.IPlayerClient;
import com.syvonix.lib.applet.page.PageCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class SeekListener implements IPlayerClient.OnPreparedListener
{
    private final PageCore pageCore;

    public SeekListener(final PageCore pageCore) {
        this.pageCore = pageCore;
    }

    @Override
    public void onSeeked(final IPlayerClient player) {
        try {
            // Integer division truncates, so a position of 2999 ms is reported as 2.
            this.pageCore.sendToPage("custom_event_onVideoEvent", new JSONObject().put("eventName", "onVideoSeeked").put("videoPlayerId", player.getPlayerId()).put("position", player.getCurrentPosition() / 1000).toString());
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked with their original type.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
