/*
 * Reports changes in video control-bar visibility to the page. Each toggle becomes one
 * custom_event_onVideoEvent message whose JSON names the event onVideoControlsToggle and carries
 * the player id and the new show flag.
 */
package com.syvonix.lib.applet.media.video.event;

import com.syvonix.lib.applet.media.video.VideoControlBars;
import com.syvonix.lib.applet.media.video.listener.PlayerContext;
import com.syvonix.lib.applet.page.PageCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlsToggleListener implements VideoControlBars.VideoControlsListener
{
    private final PageCore pageCore;

    public ControlsToggleListener(final PageCore pageCore) {
        this.pageCore = pageCore;
    }

    @Override
    public void onControlsToggle(final PlayerContext context, final boolean show) {
        try {
            this.pageCore.sendToPage("custom_event_onVideoEvent", new JSONObject().put("eventName", "onVideoControlsToggle").put("videoPlayerId", context.getPlayerId()).put("show", show).toString());
        } catch (JSONException e) {
            // A JSONException from building the payload propagates unchanged as if unchecked. The
            // throw keyword lets the compiler treat this branch as ending, although sneakyThrow
            // never returns.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
