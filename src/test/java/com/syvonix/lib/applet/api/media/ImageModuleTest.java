package com.syvonix.lib.applet.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;
import com.sun.net.httpserver.HttpServer;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/** Image APIs of a mini-program: choose from the album, preview, compress, on the applet's files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageModuleTest {

    private final Object[] last = new Object[2];
    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { last[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    private Activity activity;
    private ApiListener listener;
    private ImageModule module;
    private AppConfig config;

    @Before
    public void setUp() {
        FinAppInfo info = new FinAppInfo();
        info.setAppId("a1");
        new AppletRuntime(info, new FinAppConfig.Builder().build());
        config = AppletRuntime.Companion.getInstance().getAppConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new ApiListener() {
            @Override public FinAppInfo getAppInfo() { return info; }
            @Override public void invokeAidlServerApi(String apiName, Function1<? super IFinAppAidlServer, ?> api) { }
        };
        module = new ImageModule(activity, listener);
    }

    private File image(File dir, String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    @Test
    public void imageChosenFromTheAlbumIsCopiedIntoTheAppletsTempFiles() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.invoke("chooseImage", new JSONObject("{sourceType:['album'],sizeType:['original'],count:1}"), callback);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        File picked = image(activity.getCacheDir(), "picked.png", Bitmap.CompressFormat.PNG);
        module.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)), callback);
        long end = System.currentTimeMillis() + 10_000;
        while (last[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ok", last[0]);
        String path = ((JSONObject) last[1]).getJSONArray("tempFilePaths").getString(0);
        assertTrue(path, path.startsWith("finfile://tmp_") && path.endsWith(".png"));
        File copy = new File(config.getFinFileAbsolutePath(activity, path));
        assertEquals(picked.length(), copy.length());
    }

    @Test
    public void chooseImageEndsAsACancelWhenTheSourceSheetIsCancelledOrDismissed() throws Exception {
        module.invoke("chooseImage", new JSONObject("{sourceType:['album','camera']}"), callback);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", last[0]);

        last[0] = null;
        module.invoke("chooseImage", new JSONObject("{sourceType:['album','camera']}"), callback);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", last[0]);
    }

    @Test
    public void previewShowsOnlyTheImagesThatExist() throws Exception {
        File dir = new File(config.getMiniAppTempPathWithUserId(activity));
        image(dir, "tmp_b.png", Bitmap.CompressFormat.PNG);
        module.invoke("previewImage", new JSONObject(
                "{current:'finfile://tmp_b.png',urls:['finfile://tmp_missing.png','finfile://tmp_b.png']}"), callback);
        assertEquals("ok", last[0]);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<MediaViewerData> medias = (List<MediaViewerData>) viewer.getSerializableExtra(MediaViewerActivity.EXTRA_MEDIAS);
        assertEquals(1, medias.size());
        assertTrue(medias.get(0).getUrl().endsWith("tmp_b.png"));

        module.invoke("previewImage", new JSONObject("{urls:['finfile://tmp_missing.png']}"), callback);
        assertEquals("fail", last[0]);
    }

    @Test
    public void previewOfAWebImageShowsThePicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            module.invoke("previewImage", new JSONObject().put("urls", new JSONArray().put(url)), callback);
            assertEquals("ok", last[0]);
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            MediaViewerActivity shown = Robolectric.buildActivity(MediaViewerActivity.class, viewer).setup().get();
            ImageView image = shown.getWindow().getDecorView().findViewWithTag(url);
            long end = System.currentTimeMillis() + 10_000;
            while (image.getDrawable() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(image.getDrawable());
            assertEquals(40, image.getDrawable().getIntrinsicWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void savingToTheAlbumAsksForTheScopeOnceThenWritesTheMediaStore() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(config.getMiniAppTempPathWithUserId(activity));
        image(dir, "tmp_s.png", Bitmap.CompressFormat.PNG);
        module.invoke("saveImageToPhotosAlbum", new JSONObject("{filePath:'finfile://tmp_s.png'}"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", last[0]);
        List<ShadowContentResolver.InsertStatement> inserts = albumInserts();
        assertEquals(1, inserts.size());
        assertEquals("image/png", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("DCIM/Camera", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // the scope is remembered: no second question; a file that is no image is not saved
        last[0] = null;
        module.invoke("saveImageToPhotosAlbum", new JSONObject("{filePath:'finfile://tmp_none.png'}"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fail", last[0]);
        assertEquals(1, albumInserts().size());
    }

    private List<ShadowContentResolver.InsertStatement> albumInserts() {
        List<ShadowContentResolver.InsertStatement> inserts = new java.util.ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                inserts.add(insert);
            }
        }
        return inserts;
    }

    @Test
    public void imageInfoOfAnAppletFileOrAPackageFile() throws Exception {
        image(new File(config.getMiniAppTempPathWithUserId(activity)), "tmp_i.jpg", Bitmap.CompressFormat.JPEG);
        image(new File(config.getMiniAppSourcePath(activity)), "logo.png", Bitmap.CompressFormat.PNG);
        ImageInfoModule info = new ImageInfoModule(activity, listener);
        info.invoke("getImageInfo", new JSONObject("{src:'finfile://tmp_i.jpg'}"), callback);
        JSONObject result = (JSONObject) last[1];
        assertEquals(40, result.getInt("width"));
        assertEquals(20, result.getInt("height"));
        assertEquals("jpeg", result.getString("type"));
        assertEquals("up", result.getString("orientation"));

        info.invoke("getImageInfo", new JSONObject("{src:'logo.png'}"), callback);
        assertEquals("png", ((JSONObject) last[1]).getString("type"));
        info.invoke("getImageInfo", new JSONObject("{src:'missing.png'}"), callback);
        assertEquals("fail", last[0]);
        assertEquals("getImageInfo:fail file not found", ((JSONObject) last[1]).getString("errMsg"));
    }

    @Test
    public void compressHalvesAPngAndRefusesWhatIsNoImage() throws Exception {
        File dir = new File(config.getMiniAppTempPathWithUserId(activity));
        image(dir, "tmp_c.png", Bitmap.CompressFormat.PNG);
        module.invoke("compressImage", new JSONObject("{src:'finfile://tmp_c.png'}"), callback);
        assertEquals("ok", last[0]);
        String out = ((JSONObject) last[1]).getString("tempFilePath");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(config.getFinFileAbsolutePath(activity, out), options);
        assertEquals(20, options.outWidth);
        assertEquals(10, options.outHeight);

        module.invoke("compressImage", new JSONObject("{src:'finfile://tmp_c.txt'}"), callback);
        assertEquals("fail", last[0]);
        module.invoke("compressImage", new JSONObject("{src:'finfile://tmp_none.jpg'}"), callback);
        assertEquals("fail", last[0]);
        assertNotNull(last[1]);
    }
}
