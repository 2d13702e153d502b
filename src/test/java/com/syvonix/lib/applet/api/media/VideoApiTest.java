package com.syvonix.lib.applet.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The video API's preview: a video of the applet's files opens in the media viewer, nothing outside them does. */
@RunWith(RobolectricTestRunner.class)
public class VideoApiTest {

    /**
     * last[0] holds the outcome ("ok", "fail" or "cancel") and last[1] the JSON handed with it.
     * onCancel leaves last[1] as it was.
     */
    private final Object[] last = new Object[2];
    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { last[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    private Activity activity;
    private VideoApi api;
    private AppConfig config;

    @Before
    public void setUp() {
        FinAppInfo info = new FinAppInfo();
        info.setAppId("v1");
        // The runtime is built only so that the next line can read it back as the current
        // instance. Its config supplies the temp and store folders used below.
        new AppletRuntime(info, new FinAppConfig.Builder().build());
        config = AppletRuntime.Companion.getInstance().getAppConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new VideoApi(activity, new ApiListener() {
            @Override public FinAppInfo getAppInfo() { return info; }
            @Override public void invokeAidlServerApi(String apiName, Function1<? super IFinAppAidlServer, ?> a) { }
        });
    }

    /**
     * Creates the file, its parent folders included, with four bytes in it. The tests rely on the
     * file existing at the path, not on its being a playable video.
     */
    private File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        return file;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void previewOpensATempVideoInTheViewer() throws Exception {
        File video = file(new File(config.getMiniAppTempPathWithUserId(activity)), "tmp_v.mp4");

        api.invoke("previewVideo", new JSONObject("{url:'finfile://tmp_v.mp4'}"), callback);

        assertEquals("ok", last[0]);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        List<MediaViewerData> medias = (List<MediaViewerData>) viewer.getSerializableExtra(MediaViewerActivity.EXTRA_MEDIAS);
        assertEquals(1, medias.size());
        assertEquals(2, medias.get(0).getType());
        assertEquals(video.getAbsolutePath(), medias.get(0).getUrl());
    }

    @Test
    public void previewRefusesMissingVideosAndPathsOutsideTheStore() throws Exception {
        // Nothing named tmp_none.mp4 exists in the temp folder. The errMsg starts with the API
        // name.
        api.invoke("previewVideo", new JSONObject("{url:'finfile://tmp_none.mp4'}"), callback);
        assertEquals("fail", last[0]);
        assertEquals("previewVideo:fail url not exist", ((JSONObject) last[1]).getString("errMsg"));

        // a file that exists, reached from the store folder by "..", is outside it
        File store = new File(config.getMiniAppStorePath(activity));
        // The file really exists, so the refusal below comes from the path leaving the store, not
        // from absence.
        File outside = file(store.getParentFile(), "secret.mp4");
        api.invoke("previewVideo", new JSONObject().put("url", store.getAbsolutePath() + "/../" + outside.getName()), callback);
        assertEquals("fail", last[0]);
        // The refused preview must not have started the viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A plain absolute path inside the store is accepted, so the refusal above was for the
        // ".." path.
        File inside = file(store, "store_v.mp4");
        api.invoke("previewVideo", new JSONObject().put("url", inside.getAbsolutePath()), callback);
        assertEquals("ok", last[0]);
    }
}
