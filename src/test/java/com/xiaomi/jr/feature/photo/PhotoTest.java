package com.xiaomi.jr.feature.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.WebManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** A page picks a photo from the gallery and gets it back as a base64 image. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void pickedPhotoComesBackToThePageAndACancelIsAnError() throws Exception {
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the app's generic page, as a link opens it
        LinkableActivity activity = Robolectric.buildActivity(LinkableActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LinkableActivity.class)
                        .putExtra("url", "https://m.example.com/profile")).setup().get();
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("web");
        ShadowWebView webView = shadowOf(page.getWebView());
        WebFragment.JsInterface js = (WebFragment.JsInterface) webView.getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);
        File photo = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        js.invoke("Photo", "pickPhoto", "{\"width\":20,\"height\":20}", "onPhoto");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        String script = webView.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onPhoto('"));
        JSONObject answer = new JSONObject(script.substring(9, script.lastIndexOf('\'')));
        assertEquals(0, answer.getInt("code"));
        assertTrue(answer.getString("content").length() > 0);

        js.invoke("Photo", "pickPhoto", "{}", "onPhoto");
        shadowOf(Looper.getMainLooper()).idle();
        gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        script = webView.getLastEvaluatedJavascript();
        assertEquals(200, new JSONObject(script.substring(9, script.lastIndexOf('\''))).getInt("code"));
    }

    @Test
    public void actionWaitingForItsPermissionAnswersProcessingNotSuccess() throws Exception {
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        LinkableActivity activity = Robolectric.buildActivity(LinkableActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LinkableActivity.class)
                        .putExtra("url", "https://m.example.com/profile")).setup().get();
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("web");
        WebFragment.JsInterface js = (WebFragment.JsInterface) shadowOf(page.getWebView())
                .getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);

        // the storage permission is not granted yet: its dialog is still open
        String answer = js.invoke("Photo", "pickPhoto", "{}", "onPhoto");
        assertEquals(answer, 100, new JSONObject(answer).getInt("code"));
    }
}
