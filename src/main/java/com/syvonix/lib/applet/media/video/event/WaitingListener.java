/*
 * Reports buffering waits to the page. Only calls whose errCode equals 701 send an onVideoWaiting
 * event, with the player id, as a custom_event_onVideoEvent message. Any other code is ignored,
 * and internalErrCode is never read.
 */
package com.syvonix.lib.applet.media.video.event;

import com.syvonix.lib.applet.media.video.client.IPlayerClient;
import com.syvonix.lib.applet.page.PageCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class WaitingListener implements IPlayerClient.OnBufferingListener
{
    private final PageCore pageCore;

    public WaitingListener(final PageCore pageCore) {
        this.pageCore = pageCore;
    }

    @Override
    public void onWaiting(final IPlayerClient player, final int errCode, final int internalErrCode) {
        try {
            JSONObject put;
            // For example, an errCode of 702 leaves put null, so nothing is sent to the page.
            if (errCode != 701) {
                put = null;
            }
            else {
                put = new JSONObject().put("eventName", "onVideoWaiting");
            }
            if (put != null) {
                put.put("videoPlayerId", player.getPlayerId());
                this.pageCore.sendToPage("custom_event_onVideoEvent", put.toString());
            }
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
