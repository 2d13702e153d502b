package com.xiaomi.jr.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.feature.scan.Scan;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.PermissionManager;
import com.xiaomi.jr.qrcodescanner.activity.CaptureActivity;
import com.xiaomi.jr.qrcodescanner.activity.ScanEntryActivity;
import com.xiaomi.jr.qrcodescanner.decode.CameraManager;
import com.xiaomi.jr.qrcodescanner.qrcode.QrCodeGenerator;
import com.xiaomi.jr.start.AppStart;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.WebManager;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

    private static File qrImage(String text) throws Exception {
        Bitmap code = QrCodeGenerator.createQrBitmap(text, 300);
        // the code's light modules are transparent: it is shown on white
        Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The scanner page, started as the scan feature starts it. */
    private static ActivityController<CaptureActivity> openScanner(Intent entryIntent) {
        ScanEntryActivity entry = Robolectric.buildActivity(ScanEntryActivity.class, entryIntent).setup().get();
        Intent captureIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), captureIntent.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup();
    }

    /** The scanner page with an album image picked: a tap on its album opens the photo pick. */
    private static CaptureActivity scanAlbumImage(Intent entryIntent, File image) {
        ActivityController<CaptureActivity> capture = openScanner(entryIntent);
        Touch.tap(capture.get().findViewById(R.id.album));
        Intent pick = shadowOf(capture.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        capture.pause();
        shadowOf(capture.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        capture.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return capture.get();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void pageScanOfAnAlbumQrCodeAnswersThePage() throws Exception {
        // as the app's start does (MiFiAppLifecycleImpl)
        HybridRegistry.register("Scan", Scan.class);
        PermissionManager.initialize(RuntimeEnvironment.getApplication());
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        WebFragment page = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://m.example.com/scan");
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowWebView webView = shadowOf(page.getWebView());
        WebFragment.JsInterface js = (WebFragment.JsInterface) webView.getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);

        // the page accepts plain text results
        js.invoke("Scan", "startScan", "[1]", "onScan");
        shadowOf(Looper.getMainLooper()).idle();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanEntryActivity.class.getName(), entry.getComponent().getClassName());

        CaptureActivity capture = scanAlbumImage(entry, qrImage("hello scanner"));
        assertTrue(capture.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        String script = webView.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onScan('"));
        JSONObject content = new JSONObject(script.substring(8, script.lastIndexOf('\''))).getJSONObject("content");
        assertEquals("hello scanner", content.getString("result"));
        assertEquals(ScannerManager.ScanResult.TYPE_TEXT, content.getInt("type"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void resultTypeDecidesWhetherTheCallerOrTheScannerHandlesIt() throws Exception {
        final List<String> results = new ArrayList<>();
        ScannerManager.ScanCallback callback = new ScannerManager.ScanCallback() {
            @Override
            public void onFailure(String cause) {
                results.add("failure " + cause);
            }

            @Override
            public void onResult(ScannerManager.ScanResult result) {
                results.add(result.getType() + " " + result.getResult());
            }
        };
        ScannerManager.setUrlChecker(url -> url.startsWith("https://trusted.example/"));
        ScannerManager.addTrustedPrefix("https://pay.example/");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GrantState granted = new GrantState();
        granted.status = GrantState.GRANTED;
        ScannerManager.startScan(host, new int[]{ScannerManager.ScanResult.TYPE_TRUSTED_URL,
                ScannerManager.ScanResult.TYPE_SCAN_PAY}, callback, granted);
        Intent entry = shadowOf(host).getNextStartedActivity();

        // a white-listed pay url and a trusted url go back to a caller that takes them
        scanAlbumImage(entry, qrImage("https://pay.example/order?id=1"));
        scanAlbumImage(entry, qrImage("https://trusted.example/a"));
        assertEquals(Arrays.asList("6 https://pay.example/order?id=1", "2 https://trusted.example/a"), results);

        // an untrusted url stays with the scanner, which asks before opening it
        CaptureActivity capture = scanAlbumImage(entry, qrImage("https://other.example/"));
        assertFalse(capture.isFinishing());
        assertEquals(2, results.size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void torchTapsTurnTheCameraFlashOnAndOff() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GrantState granted = new GrantState();
        granted.status = GrantState.GRANTED;
        ScannerManager.startScan(host, new int[]{ScannerManager.ScanResult.TYPE_TEXT}, null, granted);
        ActivityController<CaptureActivity> capture = openScanner(shadowOf(host).getNextStartedActivity());
        // the preview's surface is made: the page opens the camera on it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.get().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraManager.getInstance().getCamera();

        Touch.tap(capture.get().findViewById(R.id.flash_light));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        Touch.tap(capture.get().findViewById(R.id.flash_light));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        capture.pause().stop().destroy();
    }

    @Test
    public void whiteListFromTheServerMakesItsPayLinksTrusted() throws Exception {
        AppServer server = new AppServer();
        System.setProperty("mifi.api.host", server.start());
        server.addWhiteListPrefix("https://pay.partner.example/");
        assertFalse(ScannerManager.matchesTrustedPrefix("https://pay.partner.example/qr?c=1"));

        // the start asks the server for the list once the privacy consent is given (doPostCTA)
        AppStart.launch().onWindowFocusChanged(true);
        for (long end = System.currentTimeMillis() + 30000; !ScannerManager.matchesTrustedPrefix("https://pay.partner.example/qr?c=1")
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ScannerManager.matchesTrustedPrefix("https://pay.partner.example/qr?c=1"));
        assertFalse(ScannerManager.matchesTrustedPrefix("https://pay.partner.example.evil/qr"));
        System.clearProperty("mifi.api.host");
        server.stop();
    }
}
