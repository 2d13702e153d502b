package com.syvonix.lib.applet.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The voice APIs play a recorded applet file for its duration; pause and stop act on the voice playing. */
@RunWith(RobolectricTestRunner.class)
public class AudioModuleTest {

    /**
     * Slot 0 holds the latest outcome and slot 1 its result. onCancel deliberately leaves both
     * untouched.
     */
    private final Object[] last = new Object[2];
    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private AudioModule module() {
        FinAppInfo info = new FinAppInfo();
        info.setAppId("a1");
        // The test relies on this construction for the runtime that getInstance() returns below.
        new AppletRuntime(info, new FinAppConfig.Builder().build());
        // The activity is only built, never created. The module needs it only as a context for
        // paths and playback.
        FinAppHomeActivity activity = Robolectric.buildActivity(FinAppHomeActivity.class).get();
        String path = AppletRuntime.Companion.getInstance().getAppConfig()
                .getLocalFileAbsolutePath(activity, "finfile://tmp_voice.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // With ASSERT, any player call made in the wrong state throws, so an illegal
            // transition fails the test.
            shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        return new AudioModule(activity);
    }

    @Test
    public void voicePlaysPausesAndEndsAfterItsDuration() throws Exception {
        AudioModule module = module();
        module.invoke("playVoice", new JSONObject("{filePath:'finfile://tmp_voice.aac',duration:2000}"), callback);
        assertEquals("ok", last[0]);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(State.STARTED, player.getState());

        module.invoke("pauseVoice", new JSONObject(), callback);
        assertEquals(State.PAUSED, player.getState());
        module.invoke("playVoice", new JSONObject("{filePath:'finfile://tmp_voice.aac',duration:2000}"), callback);
        assertEquals(State.STARTED, player.getState());
        // Resuming after a pause reuses the paused player instead of creating a second one.
        assertEquals(1, players.size());

        // the voice ends after its 2 s, long before the 5 s file does: its player is freed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(State.END, player.getState());
    }

    @Test
    public void onlyAppletFilesWithADurationPlay() throws Exception {
        AudioModule module = module();
        // A remote URL is refused. So is an applet file without a duration, and neither case
        // creates a player.
        module.invoke("playVoice", new JSONObject("{filePath:'https://example.com/a.aac',duration:2000}"), callback);
        assertEquals("fail", last[0]);
        module.invoke("playVoice", new JSONObject("{filePath:'finfile://tmp_voice.aac'}"), callback);
        assertEquals("fail", last[0]);
        assertEquals(0, players.size());
        // nothing playing: nothing to stop
        module.invoke("stopVoice", new JSONObject(), callback);
        assertEquals("fail", last[0]);
        // Stopping with nothing playing fails with no result object at all.
        assertNull(last[1]);
    }
}
