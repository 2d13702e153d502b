/*
 * Runs one HTTP GET against a given address on its own thread and reports the timings and the
 * response body to a callback. run records the start time and measures how long the connection
 * takes. For a 200 response it also reads the body line by line and measures the total time since
 * the start. The finally block closes the streams, disconnects, and builds a CheckResultBean from
 * whatever was measured, so a failed request is still reported, with zeros and an empty result.
 */
package com.android.jalvirex.framework.network.check;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http连接诊断线程
 */
public class HttpConnectCheckThread extends Thread {
    /**
     * -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-全局变量
     */
    private String mAddress;                                                  //地址
    /**
     * May be null, in which case run still makes the request but reports nothing.
     */
    private OnResultResponse mResultResponse;                                 //响应回调


    public interface OnResultResponse {
        void response(CheckResultBean bean);
    }

    public HttpConnectCheckThread(String address, OnResultResponse resultResponse) {
        mAddress = address;
        mResultResponse = resultResponse;
    }

    @Override
    public void run() {
        super.run();
        URL url;
        InputStream is = null;
        BufferedReader br = null;
        HttpURLConnection conn = null;
        CheckResultBean connectBean;
        String result = "";
        int dataLen = 0;

        //-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-== 连接阶段
        long startConnectMillis = 0;
        // Both durations stay 0 if their stage is not reached. For example, a refused connection
        // leaves both at 0 and the result empty.
        long connTimeMillis = 0;
        long resultTimeMillis = 0;

        try {
            url = new URL(mAddress);
            startConnectMillis = System.currentTimeMillis();
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The connection may take 15 s and the read 60 s. A timeout throws and is caught
            // below, so the zero values are reported.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.connect();
            // Covers openConnection plus connect. For example, a start at 1000 and a connection at
            // 1250 gives 250.
            connTimeMillis = System.currentTimeMillis() - startConnectMillis;
            //-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=- 结果阶段
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String buffer = "";
                // readLine drops line terminators, so the body "a\nb" is stored as "ab".
                while ((buffer = br.readLine()) != null) {
                    sb.append(buffer);
                }
                // Measured from the start of the connection, not from its end, so this figure
                // includes the connect time.
                resultTimeMillis = System.currentTimeMillis() - startConnectMillis;
                result = sb.toString();
                // getBytes uses the platform default charset, so this counts encoded bytes of the
                // joined text, not characters, and leaves out the dropped newlines.
                dataLen = result.getBytes().length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }

            // 即使出现错误也回调诊断结果
            connectBean = new CheckResultBean();
            connectBean.urlAddress = mAddress;
            connectBean.startConnectMillis = startConnectMillis;
            connectBean.connectMillis = connTimeMillis;
            connectBean.resultMillis = resultTimeMillis;
            connectBean.resultBytesLen = dataLen;
            connectBean.result = result;

            if (mResultResponse != null) {
                mResultResponse.response(connectBean);
            }
        }
    }
}
