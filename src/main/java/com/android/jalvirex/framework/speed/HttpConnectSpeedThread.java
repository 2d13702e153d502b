/*
 * Probes an address with an HTTP GET to a configured path and counts it a success only when the
 * server answers 200 with a non-empty body. The URL is rebuilt from the address's protocol, host
 * and port plus the path. Any exception, non-200 code or empty body ends in onSpeedFailed. The
 * timeout comes from the shared address config and is read once at construction.
 */
package com.android.jalvirex.framework.speed;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.config.HttpAddressBean;
import com.android.jalvirex.framework.util.FormatUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpConnectSpeedThread extends BaseSpeedThread {

    private HttpAddressBean mHttpAddressBean;
    private int speedTime;
    private String mSpeedPath;

    HttpConnectSpeedThread(String address, String speedPath,
                           IOnHttpSpeedThreadResponse response
            , IOnHttpSpeedThreadFailedResponse failedResponse) {
        super(address, response, failedResponse);
        mSpeedPath = speedPath;
        ConfigManager mManager = ConfigManager.getInstance();
        this.mHttpAddressBean = mManager.getHttpAddressBean();
        // Used in milliseconds as both the connect and the read timeout, so each phase can take up
        // to this long before the probe fails.
        this.speedTime = mHttpAddressBean.getSpeedTime();
    }

    @Override
    public void run() {
        super.run();
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            String host = FormatUtil.formatUrlToHost(mAddress);
            int port = FormatUtil.formatUrlToPort(mAddress);
            String protocol = FormatUtil.getUrlProtocol(mAddress);
            String url;
            if (port == 80) {
                url = protocol + "://" + host + mSpeedPath;
            } else {
                url = protocol + "://" + host + ":" + port + mSpeedPath;
            }
            URL speedUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) speedUrl.openConnection();
            urlConnection.setConnectTimeout(speedTime);
            urlConnection.setReadTimeout(speedTime);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            // getResponseCode performs the request. Any code other than 200 becomes an
            // IOException, so the catch below reports a failure.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            inputStream = urlConnection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            // A 200 answer with an empty body is still treated as a failure.
            if (stringBuilder.length() > 0) {
                synchronized (this) {
                    onSpeedSuccess();
                }
            } else {
                throw new IOException("Could not retrieve response buffer length 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onSpeedFailed();
        } finally {
            // Readers are closed from the outermost inward. An error while closing is only logged
            // and does not change the result already reported.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
