/*
 * Wraps an app-supplied WebViewClient so that https requests can be fetched through OkHttp instead
 * of by the WebView. Every ordinary callback goes to the delegate when one is set and to the base
 * class otherwise; only shouldInterceptRequest adds behaviour. An intercepted request takes one of
 * three paths in handleRequest: a main-frame GET is fetched without following redirects and gets
 * extra markup injected into its HTML; a sub-request whose query carries a registry key is
 * replayed with the body and mime type that page script recorded in JsInterceptRegistry; any other
 * GET or HEAD is fetched as a plain resource. Every path answers null on failure so the WebView
 * loads the request itself, and a 304 is turned into the cached copy by revalidateCache. The user
 * agent is read once from the WebView settings on the main thread before the first fetch.
 */
package com.xiaomi.youpin.webviewintercepter.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.youpin.webviewintercepter.WebViewInterceptor;
import com.xiaomi.youpin.webviewintercepter.http.OkHttpClientProvider;
import com.xiaomi.youpin.webviewintercepter.util.ResponseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class InterceptingWebViewClient extends WebViewClient {

    /**
     * Target of every forwarded callback; when null the base WebViewClient behaviour is used
     * instead.
     */
    private final WebViewClient delegate;
    private final JsInterceptRegistry registry;
    /**
     * Null means every https host is intercepted; otherwise only hosts that exactly equal an entry
     * in the list.
     */
    private final List<String> allowedHosts;

    /**
     * Filled on the first intercepted request and copied into the User-Agent header of every
     * OkHttp request, so server-side fetches look like they came from the WebView.
     */
    private String userAgent;
    /**
     * Shared by all instances and read from the asset only while still null; if reading fails it
     * stays null, injectHtml then returns pages unchanged, and the next constructor tries again.
     */
    private static String interceptHtml = null;

    public InterceptingWebViewClient(WebViewClient delegate, JsInterceptRegistry registry, @Nullable List<String> allowedHosts) {
        this.delegate = delegate;
        this.registry = registry;
        this.allowedHosts = allowedHosts;
        try {
            if (interceptHtml == null) {
                interceptHtml = ResponseUtils.readAssetAsString("html_intercept.html");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private WebResourceResponse fetchResource(WebView view, WebResourceRequest request) {
        String method = request.getMethod();
        if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("HEAD")) {
            return null;
        }
        String url = request.getUrl().toString();
        Map<String, String> headerMap = request.getRequestHeaders();
        // Starts from the headers the WebView would have sent and overwrites the User-Agent with
        // the one read from the WebView settings.
        headerMap.put("User-Agent", userAgent);
        Headers headers = Headers.of(headerMap);
        Request r = new Request.Builder()
                .url(url)
                .headers(headers)
                .build();
        okhttp3.Response resp = null;
        try {
            // Blocks the calling background thread until the response arrives; an IOException
            // leaves resp null, which becomes a fallback to the WebView.
            resp = OkHttpClientProvider.getInstance().getRedirectClient().newCall(r).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resp == null) {
            return null;
        }
        // A 304 carries no body, so the cached copy is substituted; if the cache cannot answer,
        // the request is left to the WebView.
        if (resp.code() == 304) {
            resp = revalidateCache(url, resp);
            if (resp == null) {
                return null;
            }
        }

        // try to get mime type
        String mimeType = ResponseUtils.getResponseMimeType(request, resp);
        if (TextUtils.isEmpty(mimeType)) {
            // The WebView needs a mime type to render the stream, so an undeterminable one is
            // treated as HTML.
            mimeType = "text/html";
        }

        String encoding = ResponseUtils.getEncoding(resp);
        String reason = resp.message();
        if (TextUtils.isEmpty(reason)) reason = "";
        // The OkHttp body stream is handed over unread; the WebView consumes it, keeping large
        // resources out of memory.
        return new WebResourceResponse(mimeType, encoding,
                resp.code(), reason, ResponseUtils.toHeaderMap(resp.headers()),
                resp.body().byteStream());
    }

    /**
     * Picks one of three fetch paths in a fixed order: main frame first, then registry-keyed
     * requests, then plain resources. Each path answering null falls back to the base
     * implementation, which lets the WebView perform the load itself.
     */
    private WebResourceResponse handleRequest(final WebView view, final WebResourceRequest request) {
        if (request.isForMainFrame()) {
            // handle main frame
            if (WebViewInterceptor.enabled) {
                Log.d("WebViewHttpDNS", "handle main frame, request=" + request.getUrl());
            }

            WebResourceResponse response = fetchMainFrame(view, request);
            if (response == null) {
                response = super.shouldInterceptRequest(view, request);
            }
            return response;
        }

        // The value of this query parameter is the key under which JsInterceptRegistry stores the
        // entry that page script recorded for this request.
        String jsCallback = request.getUrl().getQueryParameter("");
        if (jsCallback != null && !jsCallback.isEmpty()) {
            // handle ajax
            if (WebViewInterceptor.enabled) {
                Log.d("WebViewHttpDNS", "handle ajax, request=" + request.getUrl());
            }
            WebResourceResponse response = fetchAjax(jsCallback, view, request);
            if (response == null) {
                response = super.shouldInterceptRequest(view, request);
            }
            return response;
        }

        // handle page resource
        if (WebViewInterceptor.enabled) {
            Log.d("WebViewHttpDNS", "handle page resource, request=" + request.getUrl());
        }
        WebResourceResponse response = fetchResource(view, request);
        if (response == null) {
            response = super.shouldInterceptRequest(view, request);
        }
        return response;

    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view,url,isReload);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        } else {
            super.onFormResubmission(view,dontResend,resend);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        } else {
            super.onLoadResource(view,url);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        } else {
            super.onPageCommitVisible(view,url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view,url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view,url,favicon);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(view, request);
        } else {
            super.onReceivedClientCertRequest(view,request);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        } else {
            super.onReceivedError(view,request,error);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view,handler,host,realm);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        } else {
            super.onReceivedHttpError(view,request,errorResponse);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        } else {
            super.onReceivedLoginRequest(view,realm,account,args);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view,handler, error);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (delegate != null) {
            return delegate.onRenderProcessGone(view, detail);
        } else {
            return super.onRenderProcessGone(view,detail);
        }
    }

    @RequiresApi(api = 27)
    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        if (delegate != null) {
            delegate.onSafeBrowsingHit(view, request, threatType, callback);
        } else {
            super.onSafeBrowsingHit(view,request,threatType,callback);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view,oldScale,newScale);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view,event);
        }
    }

    // Note this method is called on a background thread, so if you want to access
    // properties on your webview instance you'll need to post on the UI thread;

    /**
     * when a page requeset or ajax is invoked, this method will be invoked firstly
     * if a valid response provided, the system will use this response to update webview
     */
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // Anything other than https, such as http, data or file URLs, is never intercepted.
        if (!scheme.equals("https")) {
            return super.shouldInterceptRequest(view, request);
        }
        String host = request.getUrl().getHost();
        // With a host list set, a host not in it is left to the WebView; a null list allows every
        // host.
        if (allowedHosts != null && !allowedHosts.contains(host)) {
            return super.shouldInterceptRequest(view, request);
        }

        // if webview didn't initialize,read the default useragent in ui thread
        if (userAgent == null) {
            // WebSettings must be read on the main thread while this method runs on a background
            // thread, so a task is posted to the main looper and this thread waits on a
            // zero-permit semaphore until that task releases it. This relies on the main thread
            // being free to run the posted task.
            final Semaphore semaphore = new Semaphore(0);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    userAgent = view.getSettings().getUserAgentString();
                    semaphore.release();
                }
            });
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait means no user agent is available yet, so the request is not
                // intercepted.
                return super.shouldInterceptRequest(view, request);
            }

            return handleRequest(view, request);
        } else {
            return handleRequest(view, request);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            return delegate.shouldOverrideKeyEvent(view, event);
        } else {
            return super.shouldOverrideKeyEvent(view,event);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (delegate != null) {
            return delegate.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view,request);
        }
    }

    // puts the intercept markup into <head>, or into <body> when the page has no head
    private String injectHtml(String html) {
        if (interceptHtml == null) {
            return html;
        }
        // Parsing and re-serialising with pretty printing means the page sent to the WebView may
        // differ in whitespace and formatting from the server's markup.
        Document doc = Jsoup.parse(html);
        ArrayList head = doc.select("head");
        if (head.size() > 0) {
            ((Element) head.get(0)).prepend(interceptHtml);
        } else {
            ArrayList body = doc.select("body");
            if (body.size() > 0)
                ((Element) body.get(0)).append(interceptHtml);
        }
        doc.outputSettings().prettyPrint(true);
        return doc.toString();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (delegate != null) {
            return delegate.shouldOverrideUrlLoading(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view,url);
        }
    }


    @Nullable
    private WebResourceResponse fetchMainFrame(final WebView view, final WebResourceRequest request) {
        if (!request.getMethod().equalsIgnoreCase("GET")) {
            return null;
        }
        Map<String, String> headerMap = request.getRequestHeaders();
        headerMap.put("User-Agent", userAgent);
        Headers headers = Headers.of(headerMap);
        Request r = new Request.Builder()
                .url(request.getUrl().toString())
                .headers(headers)
                .build();
        okhttp3.Response resp = null;
        try {
            resp = OkHttpClientProvider.getInstance().getNoRedirectClient().newCall(r).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (resp == null) {
            return null;
        }
        int code = resp.code();
        if (code >= 300 && code < 400) {
            final String header = resp.header("location");
            if (TextUtils.isEmpty(header)) {
                return null;
            }
            HttpUrl resolved = resp.request().url().resolve(header);
            final String location = resolved != null ? resolved.toString() : header;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.stopLoading();
                    view.loadUrl(location);
                    SensorsDataAutoTrackHelper.loadUrl2(view, location);
                }
            });
            return null;
        }

        String html = null;
        try {
            // The whole page is read into memory because it must be edited before being returned;
            // OkHttp decodes it with the charset from Content-Type, defaulting to UTF-8.
            html = resp.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (html == null) {
            return null;
        }
        html = injectHtml(html);

        String reason = resp.message();
        if (TextUtils.isEmpty(reason)) reason = "";
        // The edited HTML is re-encoded as UTF-8, so the declared encoding matches the bytes
        // whatever charset the server used; the status code, reason and headers are passed through
        // from the server response.
        return new WebResourceResponse("text/html", "utf-8",
                resp.code(), reason, ResponseUtils.toHeaderMap(resp.headers()),
                new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
    }


    @Nullable
    private Response revalidateCache(String url, Response resp) {
        int maxStale = 365;
        CacheControl noCacheControl1 = new CacheControl.Builder()
                .onlyIfCached()
                .maxStale(maxStale, TimeUnit.DAYS)
                .build();
        Request request1 = new Request.Builder()
                .url(url)
                .cacheControl(noCacheControl1)
                .build();
        Response response1 = null;
        try {
            response1 = OkHttpClientProvider.getInstance().getRedirectClient().newCall(request1).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response1 == null) {
            return null;
        }
        if (response1.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
            return null;
        }

        resp = new Response.Builder()
                .request(resp.request())
                .protocol(resp.protocol())
                .handshake(resp.handshake())
                .code(response1.code())
                .message(resp.message())
                .headers(resp.headers())
                .body(response1.body())
                .build();
        return resp;
    }

    @Nullable
    private WebResourceResponse fetchAjax(String jsCallback, final WebView view, final WebResourceRequest request) {
        InterceptEntry entry = registry.getEntry(jsCallback);
        if (entry == null) {
            return fetchResource(view, request);
        } else if (!entry.enabled) {
            return null;
        }
        Uri uri = request.getUrl();
        // The key parameter is stripped so the server receives the URL the page originally asked
        // for.
        uri = ResponseUtils.removeQueryParameter(uri, "");
        Map<String, String> headerMap = request.getRequestHeaders();
        headerMap.put("User-Agent", userAgent);
        Headers headers = Headers.of(headerMap);

        String method = request.getMethod();
        RequestBody requestBody = null;
        // For methods OkHttp requires a body for, such as POST, PUT and PATCH, a body is always
        // supplied, since Request.Builder.method rejects a null one. An empty recorded body
        // becomes a zero-length body, and the page's Content-Type is used when present, otherwise
        // application/json. Other methods are sent without a body.
        if (HttpMethod.requiresRequestBody(method)) {
            String body = entry.body;
            if (body == null || body.length() == 0) {
                requestBody = RequestBody.create(null, new byte[0]);
            } else {
                String contentType = headers.get("Content-Type");
                if (contentType == null || contentType.isEmpty()) {
                    contentType = "application/json";
                }
                MediaType mediaType = MediaType.parse(contentType);
                requestBody = RequestBody.create(mediaType, body);
            }
        }

        Request r = new Request.Builder()
                .url(uri.toString())
                .method(method, requestBody)
                .headers(headers)
                .build();
        okhttp3.Response resp = null;
        try {
            resp = OkHttpClientProvider.getInstance().getRedirectClient().newCall(r).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resp == null) {
            return null;
        }
        if (resp.code() == 304) {
            // The cache lookup uses the stripped URL, the same one the request was sent with.
            resp = revalidateCache(uri.toString(), resp);
            if (resp == null) {
                return null;
            }
        }

        // A mime type recorded through overrideMimeType takes precedence over the one derived from
        // the response; unlike fetchResource there is no text/html default here.
        String mimeType = entry.mimeType;
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = ResponseUtils.getResponseMimeType(request, resp);
        }
        String encoding = ResponseUtils.getEncoding(resp);
        String reason = resp.message();
        if (reason == null || reason.isEmpty()) reason = "";
        return new WebResourceResponse(mimeType, encoding,
                resp.code(), reason, ResponseUtils.toHeaderMap(resp.headers()),
                resp.body().byteStream());
    }

}
