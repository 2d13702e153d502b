package com.syvonix.lib.applet.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.page.PageCore;
import com.syvonix.lib.applet.page.view.webview.AppWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A page's video players: inserted, played, operated and paused with the page, each step told to the page. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerContainerTest {

    private final List<String> scripts = new ArrayList<>();
    private VideoPlayerContainer container;

    @Before
    public void setUp() throws Exception {
        FinAppInfo info = new FinAppInfo();
        info.setAppId("v1");
        // Building the runtime makes it the instance that getInstance returns on the next line.
        new AppletRuntime(info, new FinAppConfig.Builder().build());
        AppConfig config = AppletRuntime.Companion.getInstance().getAppConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageCore page = new PageCore(activity);
        // The page's WebView records each script instead of running it, so the events and answers
        // can be read back.
        page.setPageWebView(new AppWebView(activity) {
            @Override
            public void loadJavaScript(String js) {
                scripts.add(js);
            }
        });
        File video = new File(config.getMiniAppTempPathWithUserId(activity), "tmp_v.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are never decoded. The shadow player plays by the media info registered
            // below.
            out.write(new byte[]{0, 0, 0, 24});
        }
        // The info is keyed by the same URI the player is given. It has a duration of 90500 ms and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(video.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(90500, 0));
        container = new VideoPlayerContainer(activity);
        container.initWith(page, config);
    }

    /** The video events the page got, by name, in order. */
    private List<String> events() throws Exception {
        List<String> names = new ArrayList<>();
        for (String js : scripts) {
            String prefix = "javascript:FinChatJSBridge.subscribeHandler('custom_event_onVideoEvent',";
            if (js.startsWith(prefix)) {
                // This strips the prefix and the closing parenthesis, leaving the event's JSON.
                JSONObject event = new JSONObject(js.substring(prefix.length(), js.length() - 1));
                // Every event here must belong to the one player under test.
                assertEquals("p1", event.getString("videoPlayerId"));
                names.add(event.getString("eventName"));
            }
        }
        return names;
    }

    private String answer(String callbackId) {
        // The callback id is unquoted in the script.
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(" + callbackId + ",";
        for (String js : scripts) {
            if (js.startsWith(prefix)) {
                // The first answer for the id is the one returned.
                return js.substring(prefix.length(), js.length() - 1);
            }
        }
        return null;
    }

    @Test
    public void insertedPlayerPlaysAndFollowsThePage() throws Exception {
        container.insert("{videoPlayerId:'p1', src:'finfile://tmp_v.mp4', autoplay:true,"
                + " position:{left:10, top:20, width:320, height:180}}", "1");
        // Inserting posts work to the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"errMsg\":\"insertVideoPlayer:ok\"}", answer("1"));
        assertEquals(1, container.getChildCount());
        List<String> events = events();
        // Only presence is checked here, not the order of the load events.
        assertTrue(events.toString(), events.containsAll(List.of("onVideoPreloadedMetaData", "onVideoLoadedMetaData", "onVideoPlay")));

        scripts.clear();
        container.pause();
        container.resume();
        // Pausing and then resuming the page gives exactly one pause and one play, in that order.
        assertEquals(List.of("onVideoPause", "onVideoPlay"), events());

        scripts.clear();
        container.operate("{videoPlayerId:'p1', type:'stop'}", "2");
        assertEquals("{\"errMsg\":\"operateVideoPlayer:ok\"}", answer("2"));
        // Stopping is reported to the page as a pause.
        assertEquals(List.of("onVideoPause"), events());
    }

    @Test
    public void callsForUnknownPlayersOrOperationsFail() throws Exception {
        container.operate("{videoPlayerId:'none', type:'play'}", "1");
        assertEquals("{\"errMsg\":\"operateVideoPlayer:fail\"}", answer("1"));

        // The player exists, so the next failure comes from the unknown operation type, not from
        // an unknown id.
        container.insert("{videoPlayerId:'p1'}", "2");
        container.operate("{videoPlayerId:'p1', type:'fly'}", "3");
        assertEquals("{\"errMsg\":\"operateVideoPlayer:fail\"}", answer("3"));

        container.remove("{videoPlayerId:'p1'}", "4");
        assertEquals("{\"errMsg\":\"removeVideoPlayer:ok\"}", answer("4"));
        assertEquals(0, container.getChildCount());
        // Once removed, the player is unknown again, so updating it fails.
        container.update("{videoPlayerId:'p1', muted:true}", "5");
        assertEquals("{\"errMsg\":\"updateVideoPlayer:fail\"}", answer("5"));
    }
}
