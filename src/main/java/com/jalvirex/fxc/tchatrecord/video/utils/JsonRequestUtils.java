/*
 * Sends a JSON body by HTTP POST on a new background thread and reports the parsed JSON reply or
 * an error to a ResponseListener. Callbacks run on that background thread, not on the main thread.
 * A null url returns at once with no callback. With a null listener the request is still sent, but
 * its result is dropped.
 */
package com.jalvirex.fxc.tchatrecord.video.utils;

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

public class JsonRequestUtils {

    public static void postJsonData(final String reqUrl, final JSONObject jsonParam,
                                    final HashMap<String, String> requestHeaders, final ResponseListener<JSONObject> responseListener) {
        if (null == reqUrl) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn = null;
                try {
                    // jsonParam must be non-null.
                    String jsonParamText = jsonParam.toString();
                    URL url = new URL(reqUrl);
                    // 建立连接
                    conn = (HttpURLConnection) url.openConnection(); // 联网
                    conn.setDoOutput(true);
                    // Connect timeout of 30 seconds; no read timeout is set here.
                    conn.setConnectTimeout(30000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false); // 取消缓存
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestMethod("POST");
                    // 设置以POST方式
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Content-Length", String.valueOf(jsonParamText.getBytes().length));
                    // Caller headers are set after the defaults, so an equal key such as
                    // Content-Type replaces them.
                    if(requestHeaders != null){
                        Set<String> set = requestHeaders.keySet();
                        for(String key : set){
                            conn.setRequestProperty(key, requestHeaders.get(key));
                        }
                    }
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                    writer.append(jsonParamText);
                    writer.flush();
                    writer.close();
                    // Only 200 counts as success; any other status reaches the listener as an
                    // Exception whose message is the code, for example "404".
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 成功建立连接
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String result = "";// 返回值
                        // Lines are joined without separators, which keeps a JSON body intact
                        // since its line breaks are only whitespace.
                        for (String line = ""; (line = reader.readLine()) != null;) {
                            result += line;
                        }
                        reader.close();
                        if(responseListener != null){
                            try{
                                // A body that is not valid JSON is printed and reaches the
                                // listener as an error.
                                responseListener.onResponse(new JSONObject(result));
                            } catch (JSONException e){
                                e.printStackTrace();
                                responseListener.onErrorResponse(e);
                            }
                        }
                    } else {
                        if(responseListener != null){
                            responseListener.onErrorResponse(new Exception(String.valueOf(conn.getResponseCode())));
                        }
                    }

                } catch (IOException e) {
                    // Every IOException, whether a connect failure, a timeout or a read error, is
                    // reported with the same timeout message.
                    if(responseListener != null){
                        responseListener.onErrorResponse(new Exception("请求超时"));
                    }
                }
            }
        }.start();
    }
}
