/*
 * Downloads an image over HTTP or HTTPS, re-encodes it as PNG, and stores it in a CanvasPaint
 * cache keyed by URL together with the server's ETag. Each request sends the cached ETag as
 * If-None-Match, so a 304 is answered from the cache and a 200 replaces the entry. The single
 * shared instance creates its cache lazily from the first Context it receives. Response codes and
 * non-HTTP URLs are logged at debug level through MifiLogAspect, using join point static parts
 * built when the class loads.
 */
package com.xiaomi.jr.web.fetch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WebpFetcher {
    /**
     * Static part for the debug log of each response code.
     */
    private static JoinPoint.StaticPart responseCodePart;
    /**
     * Static part for the debug log of a URL whose connection is not HTTP.
     */
    private static JoinPoint.StaticPart httpOnlyPart;

    static {
        initJoinPoints();
    }

    /**
     * Eager singleton; its constructor is private, so getInstance is the only way to get it.
     */
    private static WebpFetcher instance = new WebpFetcher();
    /**
     * Created from the first Context passed to openStream; later Contexts are not used for it.
     */
    private CanvasPaint cache;

    private WebpFetcher() {
    }

    // static join points of the MifiLog.d calls that are routed through MifiLogAspect
    private static void initJoinPoints() {
        Factory factory = new Factory("WebpFetcher.java", WebpFetcher.class);
        responseCodePart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 49);
        httpOnlyPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 65);
    }

    public static WebpFetcher getInstance() {
        return instance;
    }

    /**
     * Reached through FetchTraceAdvice; performs the MifiLog.d call for the non-HTTP message.
     */
    static final void traceAroundBody(WebpFetcher fetcher, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Returns null for non-HTTP URLs, bad URLs, I/O errors, any status other than 200 or 304 and a
     * 200 body that does not decode as an image.
     */
    public InputStream openStream(Context context, String url) throws Throwable {
        if (cache == null) {
            cache = new CanvasPaint(context);
        }
        HttpURLConnection connection = null;
        InputStream tempStream = null;
        InputStream result = null;
        try {
            URL urlValue = new URL(url);
            URLConnection urlConnection = urlValue.openConnection();
            // An HttpsURLConnection is a subclass of HttpURLConnection, so https passes this
            // check; schemes such as file do not.
            if (urlConnection instanceof HttpURLConnection) {
                connection = (HttpURLConnection) urlConnection;
            } else {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(httpOnlyPart, this, null, "support http request only", options);
                MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                        new FetchTraceAdvice(new Object[]{this, "support http request only", options, joinPoint})
                                .linkClosureAndJoinPoint(4096));
                // Returning here still runs the finally block, where the connection and the
                // temporary stream are both null.
                return null;
            }
            // Makes the request conditional on the cached ETag for this URL.
            connection.setRequestProperty("If-None-Match", cache.getEtag(url));
            // getResponseCode sends the request and reads the status line. For example, a cache
            // hit gives the log message "url: <url>, code: 304".
            int code = connection.getResponseCode();
            String message = "url: " + url + ", code: " + code;
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(responseCodePart, this, null, message, options);
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                    new FetchLogAdvice(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));
            // On 200, the whole body is read into memory and decoded. Only a decodable image is
            // re-encoded, cached with the new ETag, and returned; otherwise the result stays null
            // and the cache is left as it was.
            if (code == HttpURLConnection.HTTP_OK) {
                String etag = connection.getHeaderField("ETag");
                tempStream = connection.getInputStream();
                byte[] bytes = FileUtils.toByteArray(tempStream);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    // PNG is lossless, so the quality value 100 does not affect the output.
                    bytes = compressToPng(bitmap);
                    cache.put(url, bytes, etag);
                    result = new ByteArrayInputStream(bytes);
                }
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // On 304 the cached copy is returned as it is.
                result = cache.getStream(url);
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the network stream on every path, including after an exception during the
            // read.
            if (tempStream != null) {
                try {
                    tempStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    static final void logAroundBody(WebpFetcher fetcher, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Re-encodes the decoded bitmap to PNG bytes in memory; these bytes are both cached and
     * returned.
     */
    private static byte[] compressToPng(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
