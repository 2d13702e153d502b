/*
 * Posts a JSON body over HttpURLConnection on a new background thread for each call, then reports
 * the parsed JSON reply or an error to a ResponseListener. Callbacks run on that background
 * thread, so UI work in the listener must be moved to the main thread.
 */
package com.jalvirex.fxc.tchatliveness.utils;

import com.android.jalvirex.framework.network.ResponseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: json格式请求工具类
 */
public class JsonRequestUtils {

    /**
     * post提交json数据
     *
     * @param reqUrl
     * @param jsonParam
     * @param requestHeaders
     * @param responseListener
     */
    public static void postJsonData(final String reqUrl, final JSONObject jsonParam, final HashMap<String, String> requestHeaders, final ResponseListener<JSONObject> responseListener) {
        // A null url returns without starting a thread or calling the listener.
        if (reqUrl == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String jsonValue = jsonParam.toString();

                    URL url = new URL(reqUrl);
                    HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
                    httpUrlConn.setDoOutput(true);
                    // Only the connect timeout is set; reading the reply uses the connection's
                    // default read timeout.
                    httpUrlConn.setConnectTimeout(30000);
                    httpUrlConn.setDoInput(true);
                    httpUrlConn.setUseCaches(false);
                    httpUrlConn.setInstanceFollowRedirects(true);
                    httpUrlConn.setRequestMethod("POST");
                    httpUrlConn.setRequestProperty("Content-Type", "application/json");
                    httpUrlConn.setRequestProperty("Content-Length", String.valueOf(jsonValue.getBytes().length));

                    // Caller headers are applied after the defaults, so they can replace
                    // Content-Type or Content-Length.
                    if (requestHeaders != null) {
                        Set<String> keys = requestHeaders.keySet();
                        for (String key : keys) {
                            String value = requestHeaders.get(key);
                            httpUrlConn.setRequestProperty(key, value);
                        }
                    }

                    OutputStreamWriter streamWriter = new OutputStreamWriter(httpUrlConn.getOutputStream(), "UTF-8");

                    streamWriter.append(jsonValue);
                    streamWriter.flush();
                    streamWriter.close();

                    // Only status 200 counts as success; any other status, such as 404, is
                    // reported as an Exception whose message is "404".
                    if (httpUrlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream(), "UTF-8"));
                        String line;
                        String result = "";
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string before parsing.
                        while ((line = br.readLine()) != null) {
                            result += line;
                        }
                        br.close();
                        if (responseListener != null) {
                            // A body that isn't a JSON object ends in onErrorResponse with the
                            // JSONException.
                            try {
                                responseListener.onResponse(new JSONObject(result));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseListener.onErrorResponse(e);
                            }
                        }

                    } else {
                        if (responseListener != null) {
                            responseListener.onErrorResponse(new Exception(String.valueOf(httpUrlConn.getResponseCode())));
                        }
                    }

                } catch (IOException error) {
                    if (responseListener != null) {
                        responseListener.onErrorResponse(new Exception("请求超时"));
                    }
                }
            }
        }.start();
    }

}
