/*
 * Builds and sends a single HTTP GET or POST request with URL-encoded parameters. Callers
 * configure it through the chained setters (url, method, param, useGZip), then call
 * request(OutputStream) or requestJSON. A request runs at most once per instance, guarded by
 * mStatus. Before sending, subclasses can adjust the request through hooks that run in a fixed
 * order: onQueryCreated, then onURLCreated, then onConnectionCreated. A non-200 status raises
 * HttpResponseException. Other transport or stream failures are wrapped in SslConnectionException,
 * and a body that does not parse as JSON raises RetryableException.
 */
package com.norlatix.support.net;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.exception.HttpResponseException;
import com.norlatix.exception.PaymentException;
import com.norlatix.exception.RetryableException;
import com.norlatix.exception.SslConnectionException;
import com.norlatix.register.function.IConnection;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.sdk.common.utils.CommonLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class Connection implements IConnection {
    public static final String TAG = "UPaySdk_Connection";

    /**
     * Both timeouts are in milliseconds, so connecting and reading may each take up to 10 seconds.
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 10 * 1000;
    public URL mUrl;
    /**
     * Defaults to POST; method() only ever replaces it with exactly "POST" or "GET", so
     * innerRequest can treat anything that is not GET as POST.
     */
    public String mMethod = "POST";
    public boolean mUseGzip = false;
    /**
     * Moves from PENDING to RUNNING to FINISHED and never goes back, so a second request on the
     * same instance throws IllegalStateException.
     */
    public volatile Status mStatus = Status.PENDING;
    /**
     * Only the private request() fills this in, via requestJSON; after request(OutputStream) it
     * stays null.
     */
    public String mResponse;
    /**
     * Holds the status of the last response and stays 0 until a response has been received.
     */
    public int mResponseCode;

    public SortedParameter mParameter;

    /**
     * The comparison is case-sensitive, so "post" or "get" is rejected.
     */
    private boolean checkMethod(String method) {
        return TextUtils.equals("POST", method)
                || TextUtils.equals("GET", method);
    }

    /**
     * get the parameters of the request
     */
    public SortedParameter getParameter() {
        // Created lazily, so parameters can be read or added before any param() call.
        if (mParameter == null) {
            mParameter = new SortedParameter();
        }
        return mParameter;
    }

    @Override
    public Map<String, Object> getParamsMap() {
        // Uses the same lazy creation as getParameter, so ConnectionFactory can add entries to the
        // returned map on a fresh connection.
        if (mParameter == null) {
            mParameter = new SortedParameter();
        }
        return mParameter.getParams();
    }

    @Override
    public String getResponse() {
        return mResponse;
    }

    @Override
    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public URL getUrl() {
        return mUrl;
    }

    @Override
    public IConnection method(String method) {
        // An unsupported method is ignored without an error, and the previous method is kept.
        if (checkMethod(method)) {
            mMethod = method;
        }
        return this;
    }

    @Override
    public IConnection param(Map<String, Object> appParams) {
        // A null map leaves parameters unchanged. The first non-null map seeds the
        // SortedParameter, and later maps are merged in through addAll.
        if (appParams == null) {
            return this;
        }
        if (mParameter == null) {
            mParameter = new SortedParameter(appParams);
        } else {
            mParameter.addAll(appParams);
        }
        return this;
    }

    /**
     * change the parameter into a query string, like "key1=value1&key2=value2"
     */
    public String paramsToQuery(SortedParameter sortedParameter) {
        // An empty parameter set yields "", so the deleteCharAt below never runs on an empty
        // builder.
        if (sortedParameter.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Keys follow the iteration order of getParams(). For a=1 and b="x y", the builder holds
        // "a=1&b=x+y&", because URLEncoder turns a space into '+'.
        for (String key : sortedParameter.getParams().keySet()) {
            out.append(key);
            out.append("=");
            try {
                out.append(URLEncoder.encode(sortedParameter.get(key).toString(), "UTF-8"));
            } catch (UnsupportedEncodingException exc) {
                // If encoding fails, the key is still written as "key=" with no value, followed by
                // '&'.
                Log.d(TAG, "handle param failed", exc);
            }

            out.append("&");
        }
        // Drops the trailing '&' left by the loop.
        return out.deleteCharAt(out.length() - 1).toString();
    }

    @Override
    public JSONObject requestJSON() throws PaymentException {
        // Blocks until the whole body has been read into mResponse.
        request();

        try {
            return new JSONObject(mResponse);
        } catch (Exception exc) {
            // Any parse failure, including a null or non-object body, becomes a
            // RetryableException.
            throw new RetryableException(exc);
        }
    }

    @Override
    public IConnection url(String url) {
        URL urlObj = null;
        try {
            // A malformed URL throws right away. A URL that checkURL rejects is only logged, and
            // mUrl stays as it was, which is null if it was never set.
            urlObj = new URL(url);
        } catch (MalformedURLException exc) {
            throw new IllegalArgumentException("URL error: " + url);
        }
        if (checkURL(urlObj)) {
            mUrl = urlObj;
        } else {
            CommonLog.d(TAG, "url is illegal, " + url);
        }
        return this;
    }

    @Override
    public IConnection useGZip(boolean gzip) {
        mUseGzip = gzip;
        return this;
    }

    /**
     * post the request, results will be written into resultStream
     */
    public void request(final OutputStream resultStream) throws PaymentException {
        // Reject a second start so each instance sends at most one request.
        switch (mStatus) {
            case FINISHED:
                throw new IllegalStateException("Cannot start: the connection has already finished.");
            case RUNNING:
                throw new IllegalStateException("Cannot start: the connection is already running.");
        }
        mStatus = Status.RUNNING;
        // The object returned by onQueryCreated is used both for the GET query string and for the
        // POST body.
        SortedParameter parameter = onQueryCreated(getParameter());
        // Requires url() to have stored a URL first.
        String url = mUrl.toString();
        if (TextUtils.equals("GET", mMethod) && !parameter.isEmpty()) {
            if (TextUtils.isEmpty(mUrl.getQuery())) {
                url += "?" + paramsToQuery(parameter);
            } else {
                url += "&" + paramsToQuery(parameter);
            }
        }
        URL realURL = null;
        try {
            realURL = new URL(url);
        } catch (MalformedURLException exc) {
            throw new IllegalStateException(exc);
        }
        realURL = onURLCreated(realURL, parameter);
        // For POST, the parameters go only in the form body; GET sends no body.
        String body = TextUtils.equals("POST", mMethod) ? paramsToQuery(parameter) : "";
        // innerRequest throws on every failure, so FINISHED is reached only after a 200 response
        // whose body has been copied.
        innerRequest(realURL, body, resultStream);
        // Set to FINISHED after this point
        mStatus = Status.FINISHED;
    }

    private void innerRequest(URL url, String body, OutputStream resultStream) throws PaymentException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            final boolean get = TextUtils.equals("GET", mMethod);
            if (get) {
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            }

            // Only the headers are set here; the body itself is compressed when it is written
            // below.
            if (mUseGzip) {
                conn.setRequestProperty("Content-Type", "application/gzip");
                conn.setRequestProperty("Content-Encoding", "gzip");
            }

            // The hook may return a different connection object, and that returned object is the
            // one that is connected and read.
            conn = onConnectionCreated(conn);
            conn.connect();

            // POST with no parameters sends no body at all.
            if (TextUtils.equals("POST", mMethod) && !TextUtils.isEmpty(body)) {
                OutputStream outputStream = conn.getOutputStream();
                if (mUseGzip) {
                    // Closing the GZIP wrapper writes the gzip trailer and also closes the
                    // underlying request stream.
                    outputStream = new GZIPOutputStream(outputStream);
                }
                outputStream.write(body.getBytes());
                outputStream.flush();
                outputStream.close();
            }

            // Any status other than 200, including other 2xx codes, fails before the body is read.
            mResponseCode = conn.getResponseCode();
            if (mResponseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(mResponseCode, url);
            }

            // With a null stream, only the status is checked and the body is never read.
            if (resultStream != null) {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(conn.getInputStream(), 8192);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // read returns -1 at end of stream, which ends the copy.
                    while ((length = bis.read(buffer, 0, buffer.length)) > 0) {
                        resultStream.write(buffer, 0, length);
                    }
                    resultStream.flush();
                } catch (IOException e) {
                    throw new SslConnectionException(url, "read file stream error ", e);
                } catch (Exception e) {
                    throw new SslConnectionException(url, "error read/write data", e);
                } finally {
                    // Closing happens even when the copy fails; an IOException from close reaches
                    // the outer catch and is wrapped there.
                    if (bis != null) {
                        bis.close();
                    }
                }
            }
        } catch (PaymentException e) {
            // Exceptions that are already PaymentException are rethrown unchanged, so the generic
            // wrapping below does not hide their type.
            throw e;
        } catch (Exception e) {
            throw new SslConnectionException(url, e);
        } finally {
            if (conn != null) {
                // Runs on success and on failure, releasing the connection either way.
                conn.disconnect();
            }
        }
    }

    private String request() throws PaymentException {
        // The whole body is buffered in memory before it is turned into a String.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        request(bos);
        mResponse = bos.toString();
        try {
            bos.close();
        } catch (IOException e) {
            Log.d(TAG, "request failed", e);
        }
        return mResponse;
    }

    /**
     * check the url when load an URL.
     *
     * @return true when the url is not null
     */
    public boolean checkURL(URL url) {
        // The base class accepts any non-null URL; subclasses tighten this check.
        return url != null;
    }

    /**
     * a callback to modify connection before `connection.connect()` is called
     *
     * @param conn the connection which will be called with `connection.connect()`
     * @return connection or new connection which should be used
     */
    public HttpURLConnection onConnectionCreated(HttpURLConnection conn) {
        return conn;
    }

    /**
     * a callback to modify query parameters before `connection.connect()` is called
     *
     * @param queryParameter the query parameters which will be called with `connection.connect()`
     * @return new query parameters
     */
    public SortedParameter onQueryCreated(SortedParameter queryParameter) {
        return queryParameter;
    }

    /**
     * a callback to modify URL with query parameters before `connection.connect()` is called
     *
     * @param url            url from `mUrl`
     * @param queryParameter current query parameters
     * @return new url
     */
    public URL onURLCreated(URL url, SortedParameter queryParameter) {
        return url;
    }

    @Override
    public void request(final Callback callback) {
    }

    public enum Status {
        /**
         * Indicates that the connection has not yet been executed.
         */
        PENDING,
        /**
         * Indicates that the connection is currently running.
         */
        RUNNING,
        /**
         * Indicates that the connection has finished.
         */
        FINISHED,
    }
}
