package com.xiaomi.jr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.account.AccountHolder;
import com.xiaomi.jr.web.archive.ArchiveOperations;
import com.xiaomi.jr.web.archive.ArchiveUtils;
import com.xiaomi.jr.web.chrome.UrlHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static WebFragment open(String url) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void pageLoadsAnAllowedUrlAndAnswersItsJsCalls() throws Exception {
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        WebFragment page = open("https://m.example.com/home");
        ShadowWebView webView = Shadows.shadowOf(page.getWebView());
        assertEquals("https://m.example.com/home", webView.getLastLoadedUrl());

        WebFragment.JsInterface js = (WebFragment.JsInterface) webView.getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);
        JSONObject answer = new JSONObject(js.invoke("Security", "makeMd5", "abc", null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", answer.getString("content"));

        // an answer sent later runs the page's callback in the web view
        page.getHybridContext().sendResponse(new HybridResponse("done"), "onDone");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getLastEvaluatedJavascript().startsWith("onDone('"));
    }

    @Test
    public void otherUrlsAreNotLoadedButGoToTheUrlHandlers() throws Exception {
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        final List<String> handled = new ArrayList<>();
        WebManager.addUrlHandler(new UrlHandler() {
            @Override
            public boolean match(String url) {
                return url.contains("evil.test");
            }

            @Override
            public void install(WebFragment webFragment) {
                handled.add(webFragment.getCurrentUrl());
            }
        });
        WebFragment page = open("https://evil.test/x");
        ShadowWebView webView = Shadows.shadowOf(page.getWebView());
        assertNull(webView.getLastLoadedUrl());
        assertEquals(1, handled.size());

        WebFragment.JsInterface js = (WebFragment.JsInterface) webView.getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);
        assertEquals(HybridResponse.CODE_203, new JSONObject(js.invoke("Security", "makeMd5", "abc", null)).getInt("code"));
    }

    @Test
    public void offlinePackageAnswersThePagesItHolds() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArchiveOperations.init(activity);
        File page = new File(activity.getFilesDir(), "h5archive/current/m.example.com/shop/index.html");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("<html>offline</html>".getBytes("UTF-8"));
        }
        WebResourceResponse response = ArchiveUtils.lookup("https://m.example.com/shop/");
        assertNotNull(response);
        assertEquals("text/html", response.getMimeType());
        assertNull(ArchiveUtils.lookup("https://m.example.com/other.js"));
        assertNull(ArchiveUtils.lookup("https://m.example.com/../../secret"));
    }

    @Test
    public void openPageReloadsOnReturnAfterALogin() {
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkableActivity.class)
                .putExtra("url", "https://m.example.com/bill");
        ActivityController<LinkableActivity> controller = Robolectric.buildActivity(LinkableActivity.class, intent).setup();
        WebFragment page = (WebFragment) controller.get().getSupportFragmentManager().findFragmentByTag("web");
        android.webkit.WebView before = page.getWebView();

        // the account system tells of the login, as after the login page
        AccountHolder.getAccount().onLoginResult(controller.get(), Activity.RESULT_OK);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(before != page.getWebView());
        assertEquals("https://m.example.com/bill", Shadows.shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    private static WebResourceResponse pageAsksFor(String url) {
        return com.xiaomi.jr.web.chrome.ChromeClient.intercept(RuntimeEnvironment.getApplication(),
                new android.webkit.WebResourceRequest() {
                    public android.net.Uri getUrl() {
                        return android.net.Uri.parse(url);
                    }

                    public boolean isForMainFrame() {
                        return false;
                    }

                    public boolean isRedirect() {
                        return false;
                    }

                    public boolean hasGesture() {
                        return false;
                    }

                    public String getMethod() {
                        return "GET";
                    }

                    public java.util.Map<String, String> getRequestHeaders() {
                        return new java.util.HashMap<>();
                    }
                });
    }

    @Test
    public void webpImageIsServedAsPngAndRevalidatedFromTheCache() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        final List<String> tags = new ArrayList<>();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", exchange -> {
            String tag = exchange.getRequestHeaders().getFirst("If-None-Match");
            tags.add(String.valueOf(tag));
            if ("e1".equals(tag)) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.getResponseHeaders().add("ETag", "e1");
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/banner.webp";
            WebResourceResponse first = pageAsksFor(url);
            assertEquals("image/png", first.getMimeType());
            WebResourceResponse second = pageAsksFor(url);
            assertNotNull(second.getData());
            assertTrue(second.getData().read() >= 0);
            assertEquals("e1", tags.get(1));
        } finally {
            server.stop(0);
        }
    }

    private static android.webkit.WebChromeClient.FileChooserParams fileInput(String acceptType) {
        return new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{acceptType};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void documentFileInputIsLeftToTheWebViewAndNotAnsweredLater() {
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        WebFragment page = open("https://m.example.com/form");
        android.webkit.WebChromeClient chrome = Shadows.shadowOf(page.getWebView()).getWebChromeClient();
        final List<Object> answers = new ArrayList<>();
        // the web view answers a document input's callback itself
        assertFalse(chrome.onShowFileChooser(page.getWebView(), answers::add, fileInput("application/pdf")));
        // the page's photo input then doesn't answer it a second time
        chrome.onShowFileChooser(page.getWebView(), uris -> { }, fileInput("image/*"));
        assertTrue(answers.isEmpty());
    }
}
