/*
 * Uploads a file as a multipart/form-data POST with optional string fields, and downloads a URL
 * into a local file, both over HttpURLConnection with 30 s timeouts. Each transfer reports its
 * outcome and elapsed time to ServiceQualityReporter, and failures surface as exceptions from
 * com.norlatix.common.error or as IllegalArgumentException for bad input. Form fields come from
 * the lazily created Params, which must be filled before uploadFile is called. Upload bytes pass
 * through ProgressOutputStream, which feeds the running byte count to the optional
 * ProgressListener. The lastResponseCode field is unsynchronized instance state read by the
 * reports, so concurrent transfers on one instance can report each other's status.
 */
package com.norlatix.common.data;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.data.track.ServiceQualityReporter;
import com.norlatix.common.error.HttpException;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.TimeoutException;
import com.norlatix.common.error.TokenExpiredError;
import com.norlatix.common.http.multipart.PartFactory;
import com.norlatix.common.util.FileUtils;
import com.norlatix.common.util.WalletLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件传输
 * <p>
 * 使用说明
 * <p>
 * 文件上传：首先获取此类的实例，调用 {@link #getParams()} 添加所有需要上传的字段和对应的值，
 * 再调用 {@link FileTransfer#uploadFile(String, String)} 上传文件
 * <p>
 * 文件下载：调用 {@link FileTransfer#downloadFile(String, String, String)} 下载文件。其中 urlString 为下载文件服务端地址，
 * destFilePath 为下载的文件预期保存在本地的路径
 */
public class FileTransfer {

    /**
     * Receives the cumulative number of bytes written so far, not a delta, on the thread doing the
     * writing.
     */
    public static interface ProgressListener {
        public void onProgress(long finished);
    }

    private static final String TAG = "FileTransfer";

    /**
     * Milliseconds; both the connect and the read timeout are 30 s.
     */
    private static final int CONNECT_TIMEOUT = 30000;

    private static final int READ_TIMEOUT = 30000;

    private ProgressListener progressListener;

    /**
     * Overrides both write forms. FilterOutputStream's default array write goes byte by byte
     * through write(int), whereas this override passes each chunk on in one call and reports
     * progress once per chunk.
     */
    private final class ProgressOutputStream extends FilterOutputStream {

        private ProgressListener listener;
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            // The count grows only after the underlying write returns, so a write that throws is
            // not counted.
            bytesWritten += length;
            if (listener != null) {
                listener.onProgress(bytesWritten);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            if (listener != null) {
                listener.onProgress(bytesWritten);
            }
        }
    }

    private Params params;

    /**
     * Before any response arrives this keeps its default 0 or the status from an earlier transfer
     * on the same instance, and the failure reports use that value.
     */
    private int lastResponseCode;

    public FileTransfer() {
    }

    public FileTransfer(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Created on first use and kept, so fields added here are sent with every later upload from
     * this instance. Values must be Strings, because postMultipart casts each one.
     */
    public Params getParams() {
        if (params == null) {
            params = new Params();
        }
        return params;
    }

    public String uploadFile(String urlString, String srcFilePath) throws PaymentException {
        // Passes a null destFileName, leaving the part's file name to PartFactory.createFilePart.
        return postMultipartTracked(urlString, srcFilePath, null);
    }

    public void downloadFile(String urlString, String destFilePath, String accessToken)
            throws PaymentException {
        URL url = null;
        HttpURLConnection conn = null;
        // Start time for the duration, in milliseconds, that both report methods send.
        long startTime = System.currentTimeMillis();
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            conn.connect();
            int responseCode = conn.getResponseCode();
            lastResponseCode = responseCode;
            Log.v(TAG, "downloadFile connection response with code: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = null;
                try {
                    is = conn.getInputStream();
                    // Success is reported with code 200 as soon as the stream opens, before the
                    // file is written. A later write failure is then reported as a failure too.
                    reportSuccess(urlString, responseCode, 200, startTime);
                    FileUtils.writeStreamToFile(destFilePath, is);
                } catch (IOException e) {
                    e.printStackTrace();
                    reportFailure(urlString, responseCode, e, startTime);
                    throw new NetworkException(url, e);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } else {
                // Any status other than 200, even another 2xx such as 204, raises HttpException.
                throw new HttpException(responseCode, url);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            reportFailure(urlString, lastResponseCode, e, startTime);
            // The malformed string goes into the message of an unchecked exception.
            throw new IllegalArgumentException("URL error: " + urlString);
        } catch (SocketTimeoutException e) {
            WalletLogger.error(TAG, "downloadFile socket timeout exception", e);
            // The exception is built first, so the object that is reported is the same one that is
            // thrown.
            TimeoutException exception = new TimeoutException(url, e);
            reportFailure(urlString, lastResponseCode, exception, startTime);
            throw exception;
        } catch (IOException e) {
            e.printStackTrace();
            reportFailure(urlString, lastResponseCode, e, startTime);
            throw new NetworkException(url, e);
        } finally {
            if (conn != null) {
                // Runs on every path, releasing the connection after success or any exception.
                conn.disconnect();
            }
        }
    }

    /**
     * 上传文件，并上报请求结果
     *
     * @param urlString   url
     * @param srcFilePath 源文件
     * @param destFileName 文件在服务器保存的名字
     * @return http body content
     */
    public String postMultipartTracked(String urlString, String srcFilePath, String destFileName) throws PaymentException {
        // Checked before timing starts, so empty input throws without any report.
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(srcFilePath))
            throw new IllegalArgumentException("param for uploading file is illegal");

        long startTime = System.currentTimeMillis();
        try {
            String ret = postMultipart(urlString, srcFilePath, destFileName);
            // The errcode from the JSON body, or 0 when there is none, becomes the errCode of the
            // success report.
            int errcode = parseErrCode(ret);
            reportSuccess(urlString, lastResponseCode, errcode, startTime);
            return ret;
        } catch (Exception e) {
            // Any failure, including the exceptions rethrown by postMultipart, is reported once
            // with the last status and rethrown unchanged. Java's precise rethrow keeps the throws
            // clause at PaymentException.
            reportFailure(urlString, lastResponseCode, e, startTime);
            throw e;
        }
    }

    /**
     * 分段上传文件
     *
     * @param urlString 待上传的url
     * @return     服务器返回信息
     */
    public String postMultipart(String urlString, String srcFilePath, String destFileName) throws PaymentException {
        // A random UUID serves as the multipart boundary, making a clash with field values or file
        // bytes unlikely.
        String uuid = UUID.randomUUID().toString();
        URL url = null;
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedReader in = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + uuid);

            // Field parts, the file part and the closing boundary all pass through this stream, so
            // progress counts include multipart headers, not only file bytes.
            out = new ProgressOutputStream(conn.getOutputStream(), progressListener);
            if (!getParams().isEmpty()) {
                for (Map.Entry<String, Object> entry : getParams().getMap().entrySet()) {
                    // A non-String value throws ClassCastException here, which the generic catch
                    // below turns into NetworkException.
                    PartFactory.createStringPart(entry.getKey(), (String) entry.getValue()).writeWithBoundary(out, uuid);
                }
            }
            // The file part is written after every field part.
            PartFactory.createFilePart(new File(srcFilePath), destFileName).writeWithBoundary(out, uuid);

            // The closing delimiter "--boundary--" ends the body; the leading CRLF separates it
            // from the file part's data.
            out.write(("\r\n--" + uuid + "--\r\n").getBytes());
            out.flush();
            // The body must be fully written and closed before getResponseCode, which completes
            // the request and waits for the reply.
            out.close();
            int responseCode = conn.getResponseCode();
            lastResponseCode = responseCode;
            if (HttpURLConnection.HTTP_OK != responseCode) {
                // A 401 becomes TokenExpiredError; any other status except 200 becomes
                // HttpException.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new TokenExpiredError();
                } else {
                    throw new HttpException(responseCode, url);
                }
            }
            StringBuilder sb = new StringBuilder();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            // readLine strips line terminators, so a body of "{\n}" comes back as "{}".
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            return sb.toString();

        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("URL error: " + url);
        } catch (PaymentException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this clause must come before the
            // IOException one.
            throw new TimeoutException(url, e);
        } catch (IOException e) {
            throw new NetworkException(url, e);
        } catch (Exception e) {
            throw new NetworkException(url, e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Returns the int under "errcode": {"errcode":1001} gives 1001. Empty content, non-JSON text,
     * a missing key or a non-numeric value all give 0, because getInt throws JSONException for the
     * last two.
     */
    private int parseErrCode(String content) {
        int errCode = 0;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                errCode = json.getInt("errcode");
            } catch (JSONException ignore) { }
        }
        return errCode;
    }

    private void reportSuccess(String url, int httpCode, int errCode, long startTime) {
        // Duration is wall-clock milliseconds since startTime.
        ServiceQualityReporter.reportResponse(url, httpCode, errCode, System.currentTimeMillis() - startTime);
    }

    private void reportFailure(String url, int httpCode, Exception e, long startTime) {
        ServiceQualityReporter.reportException(url, httpCode, e, System.currentTimeMillis() - startTime);
    }
}
