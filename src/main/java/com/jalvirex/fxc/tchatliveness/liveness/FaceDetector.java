/*
 * Throttles camera frames into face-detection requests and turns each server reply into one
 * listener callback. A frame passed to inputData is sent only while the detector is started, the
 * minimum interval since the last send has passed, and no earlier request is still pending. The
 * frame goes out as a compressed Base64 image together with the detection rectangle, which
 * setDetectRect must have supplied first. The request runs through the framework scheduler and
 * comes back to onResponse or onErrorResponse, both of which reopen the pending gate. On success
 * the frame that was sent is re-encoded under a size limit and handed to the listener.
 */
package com.jalvirex.fxc.tchatliveness.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.tchatliveness.request.FaceDetectRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetector implements ResponseListener<JSONObject> {

    private static final String TAG = "FaceDetector>>";
    /**
     * Minimum gap between sends in milliseconds, used when the constructor gets an interval of
     * zero or less.
     */
    public static final int DEFAULT_INTERVAL = 1000;

    private HashMap<String, String> requestHeaders;
    private HashMap<String, String> requestParams;
    private String url;
    private String faceDetectFuncNo = "15000000"; //默认人脸检测funcNo
    private int COMPRESS_QUALITY = 25; // 图片压缩质量 取值范围：0 ~ 100 一般25已经足够
    private int RESULT_IMG_SIZE = 200; // 生成的最终图片单边大小

    private int mMinInterval = DEFAULT_INTERVAL;
    /**
     * True once mMinInterval has passed since the last send; cleared on each send and set again by
     * a delayed handler task.
     */
    private boolean flag = true;
    /**
     * True while no request is outstanding; cleared on send and set by either response callback.
     */
    private boolean response = true;
    /**
     * False by default, so inputData drops frames until start() is called.
     */
    private boolean start;

    /**
     * Frame of the request in flight, kept by reference so onResponse can rebuild its bitmap;
     * because only one request is outstanding at a time, it matches the reply being handled.
     */
    private byte[] currImgData;
    private int imgWidth, imgHeight;
    private Rect mDetectRect;

    private FaceDetectorListener detectorListener;

    public FaceDetector(Context context, String url, String faceDetectFuncNo, int interval,
                        HashMap<String, String> requestHeaders, HashMap<String, String> requestParams) {
        this.url = url;

        if (!TextUtils.isEmpty(faceDetectFuncNo)) {
            this.faceDetectFuncNo = faceDetectFuncNo;
        }

        // Both values share one try, so a non-numeric quality skips reading IMG_SIZE and leaves it
        // at 200.
        try {
            String compressQuality = ConfigManager.getInstance().getSystemConfigValue("FXC.FaceDetectImgCompressQuality");
            if (!TextUtils.isEmpty(compressQuality)) {
                this.COMPRESS_QUALITY = Integer.parseInt(compressQuality);
            }

            String imgSize = ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE");
            if (!TextUtils.isEmpty(imgSize)) {
                this.RESULT_IMG_SIZE = Integer.parseInt(imgSize);
            }
        } catch (Exception e) {
            Log.e("读取配置'FXC.FaceDetectImgCompressQuality'失败", e);
        }

        // The interval is given in seconds: 2 becomes 2000 ms.
        if (interval > 0) {
            mMinInterval = interval * 1000;
        }

        if (url != null) {
            WebViewCompat.syncCookie(context, url);
        }

        this.requestHeaders = requestHeaders;
        this.requestParams = requestParams;
    }

    /**
     * Builds an ARGB bitmap from the packed frame bytes and returns it Base64-encoded at
     * COMPRESS_QUALITY.
     */
    private String rgbImageToString(byte[] rgb, int width, int height) {
        Bitmap bitmap = BitmapUtils.createBitmapFormRGB(rgb, width, height);
        return BitmapUtils.compressBitmapQualityWithBase64(bitmap, COMPRESS_QUALITY);
    }

    public void inputData(byte[] rgb, int width, int height) {
        if (!start // 等待检测开启
                || !flag // 等待间隔时间过去
                || !response // 等待上一次请求返回
                || TextUtils.isEmpty(url)) {
            return;
        }

        // Both gates close before the request is built, so frames arriving meanwhile are dropped
        // rather than queued.
        response = false;
        flag = false;

        currImgData = rgb;
        imgWidth = width;
        imgHeight = height;

        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("url", url);
        parameter.put("funcNo", faceDetectFuncNo);
        // Sent as left,top,right,bottom; for example, Rect(10,20,110,220) gives "10,20,110,220".
        parameter.put("rect", mDetectRect.left + "," + mDetectRect.top + "," + mDetectRect.right + "," + mDetectRect.bottom);
        parameter.put("image_data", rgbImageToString(rgb, width, height));
        parameter.put("origin", "1"); // 指定请求来源

        // Caller params are merged last, so a key given there, such as funcNo or url, replaces the
        // value set above.
        if (requestParams != null) {
            parameter.putAll(requestParams);
        }
        FaceDetectRequest faceDetectRequest = new FaceDetectRequest(parameter, requestHeaders, this);

        JalvirexInitializer.getInstance().getScheduler().start(faceDetectRequest);
        Log.d(TAG + "start Request()");

        // The interval counts from send time, not reply time: with 1000 ms and a 3 s reply, the
        // next frame can go as soon as the reply arrives.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flag = true;
            }
        }, mMinInterval);
    }

    public boolean isStart() {
        return start;
    }

    @Override
    public void onErrorResponse(Exception error) {
        // Only reopens the pending gate; the listener hears nothing, and the next eligible frame
        // is sent as a fresh attempt.
        response = true;
        Log.d(TAG + "onErrorResponse()", error);
    }

    public void setDetectRect(Rect detectRect) {
        this.mDetectRect = detectRect;
    }

    public void setDetectorListener(FaceDetectorListener detectorListener) {
        this.detectorListener = detectorListener;
    }

    public void start() {
        start = true;
    }

    public void stop() {
        start = false;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // The gate reopens before the start check, so a reply arriving after stop() can't block
        // detection after a later start().
        response = true;
        Log.d(TAG + "onResponse>>" + jsonObject);

        if (!start) {
            return;
        }

        // Accepts either error_no/error_info or code/msg; a missing code yields an empty string,
        // which takes the onFailed path.
        String code = jsonObject.optString("error_no", jsonObject.optString("code"));
        String info = jsonObject.optString("error_info", jsonObject.optString("msg"));
        if ("0".equals(code)) {
            JSONArray detectResults = jsonObject.optJSONArray("results");
            // Only the first entry of results is read.
            if (detectResults != null && detectResults.length() > 0) {
                JSONObject result = detectResults.optJSONObject(0);
                String facePass = result.optString("face_pass");
                String checkDesc = result.optString("check_desc");
                String singleFace = result.optString("is_single_face");
                String comparePass = result.optString("compare_pass");
                // is_single_face "0" is checked before face_pass, so a multi-face frame reports
                // onFaceMoreThanOne even if face_pass is also "0"; any other value, including a
                // missing field, passes.
                if ("0".equals(singleFace)) {
                    detectorListener.onFaceMoreThanOne(checkDesc);
                } else if ("0".equals(facePass)) {
                    detectorListener.onFaceDetectorNotPass(checkDesc);
                } else {
                    // Re-encodes the frame sent with this request, this time limited by
                    // RESULT_IMG_SIZE instead of by quality.
                    Bitmap bitmap = BitmapUtils.createBitmapFormRGB(currImgData, imgWidth, imgHeight);
                    String imageData = BitmapUtils.compressBitmapSizeWithBase64(bitmap, RESULT_IMG_SIZE);

                    detectorListener.onFaceChecking(imageData, singleFace, facePass, comparePass);
                }
            } else {
                detectorListener.onFailed("人脸识别失败");
            }
        } else {
            detectorListener.onFailed(info);
        }
    }

    /**
     * onFailed covers both a non-zero code and an empty or missing results array.
     */
    public interface FaceDetectorListener {

        /**
         * 校验算法通过
         *
         * @param imageData
         * @param isSingle
         * @param facePass
         * @param comparePass
         */
        void onFaceChecking(String imageData, String isSingle, String facePass, String comparePass);

        /**
         * 校验算法未通过
         *
         * @param message
         */
        void onFaceDetectorNotPass(String message);

        /**
         * 检测到人脸超过一张
         *
         * @param message
         */
        void onFaceMoreThanOne(String message);

        /**
         * 检测接口报错
         *
         * @param message
         */
        void onFailed(String message);
    }
}
