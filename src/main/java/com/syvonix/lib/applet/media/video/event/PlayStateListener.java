/*
 * Maps numeric player state changes onto page video events. Each recognised state builds a JSON
 * object with an eventName, the player id is appended, and the result is sent as a
 * custom_event_onVideoEvent message. States not listed produce no message.
 */
package com.syvonix.lib.applet.media.video.event;

import com.syvonix.lib.applet.media.video.client.IPlayerClient;
import com.syvonix.lib.applet.page.PageCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStateListener implements IPlayerClient.OnProgressListener
{
    private final PageCore pageCore;

    public PlayStateListener(final PageCore pageCore) {
        this.pageCore = pageCore;
    }

    @Override
    public void onStateChanged(final IPlayerClient player, final int state) {
        try {
            JSONObject put;
            // States 5 and 6 both report onVideoPause. Any state outside 2 to 7 leaves put null,
            // and that state is dropped below.
            switch (state) {
                default: {
                    put = null;
                    break;
                }
                case 2: {
                    put = new JSONObject().put("eventName", "onVideoPreloadedMetaData");
                    break;
                }
                case 3: {
                    // Only the loaded-metadata event carries size and length. Duration is
                    // converted from milliseconds to seconds, so 90500 becomes 90.5.
                    put = new JSONObject().put("eventName", "onVideoLoadedMetaData").put("width", player.getVideoWidth()).put("height", player.getVideoHeight()).put("duration", Float.valueOf(player.getDuration() / 1000.0f));
                    break;
                }
                case 4: {
                    put = new JSONObject().put("eventName", "onVideoPlay");
                    break;
                }
                case 5:
                case 6: {
                    put = new JSONObject().put("eventName", "onVideoPause");
                    break;
                }
                case 7: {
                    put = new JSONObject().put("eventName", "onVideoEnded");
                    break;
                }
            }
            if (put != null) {
                // The player id is added after the switch, so every emitted event carries it
                // without repeating it in each case.
                put.put("videoPlayerId", player.getPlayerId());
                this.pageCore.sendToPage("custom_event_onVideoEvent", put.toString());
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
