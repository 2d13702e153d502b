/*
 * Forwards player errors to the page as an onVideoError event with the player id and message.
 * errCode and internalErrCode are received but not included in the payload.
 */
package com.syvonix.lib.applet.media.video.event;

import com.syvonix.lib.applet.media.video.client.IPlayerClient;
import com.syvonix.lib.applet.page.PageCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoErrorListener implements IPlayerClient.OnErrorListener
{
    private final PageCore pageCore;

    public VideoErrorListener(final PageCore pageCore) {
        this.pageCore = pageCore;
    }

    @Override
    public void onError(final IPlayerClient player, final int errCode, final int internalErrCode, final String errMsg) {
        try {
            // If errMsg is null, JSONObject.put removes the key, so the payload then has no errMsg
            // field.
            final String json = new JSONObject().put("eventName", "onVideoError").put("videoPlayerId", player.getPlayerId()).put("errMsg", errMsg).toString();
            this.pageCore.sendToPage("custom_event_onVideoEvent", json);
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
