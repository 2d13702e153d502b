package com.xiaomi.jr.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.feature.video.Video;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycleImpl;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.WebManager;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

    @Test
    public void pageVideoCallOpensThePlayerAtTheAskedVideo() throws Exception {
        // the app's server: its verify call answers the playable address of each video it holds
        AppServer server = new AppServer();
        System.setProperty("mifi.api.host", server.start());
        server.addVideo("v1", "http://localhost/v1.mp4");
        server.addVideo("v2", "http://localhost/v2.mp4");
        // as the app's start does (MiFiAppLifecycleImpl)
        new MiFiAppLifecycleImpl(RuntimeEnvironment.getApplication()).onCreate();
        HybridRegistry.register("Video", Video.class);
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment page = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://m.example.com/videos");
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebFragment.JsInterface js = (WebFragment.JsInterface) shadowOf(page.getWebView())
                .getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);

        String data = "{\"index\":1,\"data\":[{\"videoId\":\"v1\",\"title\":\"One\"},"
                + "{\"videoId\":\"v2\",\"title\":\"Two\",\"subtitle\":\"second\",\"likesNumber\":12345}]}";
        assertEquals(0, new JSONObject(js.invoke("Video", "play", data, null)).getInt("code"));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(),
                activity.getPackageManager().resolveActivity(play, 0).activityInfo.name);

        Locale.setDefault(Locale.US);
        // each finished batch of video calls gives a permit; their answers are posted to the main looper first
        Semaphore callsDone = new Semaphore(0);
        ClientHolder.getClient().getOkHttpClient().dispatcher().setIdleCallback(callsDone::release);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, play).create();
        // the pages are made when the pager is laid out: let the stored likes finish loading before
        VideoActivity player = controller.get();
        CountDownLatch loaded = new CountDownLatch(1);
        player.dataStore.addListener(loaded::countDown);
        assertTrue(player.dataStore.isLoaded() || loaded.await(30, TimeUnit.SECONDS));
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.viewPager.getCurrentItem());
        VideoFragment shown = (VideoFragment) player.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals("Two", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
        // outside Chinese locales likes are counted in thousands
        String likes = ((TextView) shown.getView().findViewById(R.id.likeCount)).getText().toString();
        assertTrue(likes, likes.startsWith("12.3"));
        while (shown.videoInfo.videoUrl == null) {
            assertTrue("the verify call did not finish", callsDone.tryAcquire(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://localhost/v2.mp4", shown.videoInfo.videoUrl);

        // a like is kept by the server
        shown.getView().findViewById(R.id.likeButton).performClick();
        for (long end = System.currentTimeMillis() + 5000; !server.isLiked("v2") && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        assertTrue(server.isLiked("v2"));
        System.clearProperty("mifi.api.host");
        server.stop();
    }

    @Test
    public void aLikesFileCutShortStillLetsThePlayerLoad() throws Exception {
        // alice is signed in, and her likes file was cut short by an interrupted write
        Application app = RuntimeEnvironment.getApplication();
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        AccountProvider.setAccount(new PassportAccounts(app));
        Files.write(new File(app.getCacheDir(), "mivideos").toPath(), "al".getBytes("UTF-8"));
        // the intent as Video.play makes it
        Intent play = new Intent("com.xiaomi.jr.video.play").setPackage(app.getPackageName())
                .putParcelableArrayListExtra(VideoExtras.VIDEO_LIST_KEY, new ArrayList<>(Arrays.asList(
                        new Gson().fromJson("{\"videoId\":\"v1\",\"title\":\"One\"}", VideoInfo.class))));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).create().get();
        CountDownLatch loaded = new CountDownLatch(1);
        player.dataStore.addListener(loaded::countDown);
        assertTrue(player.dataStore.isLoaded() || loaded.await(5, TimeUnit.SECONDS));
    }
}
