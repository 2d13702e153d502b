/*
 * Sends sampled camera frames to a remote face-detection service and turns each JSON reply into
 * one listener callback. inputData is gated by three flags. start is set by start() and stop().
 * flag is cleared when a frame is sent and re-armed on the framework handler after mMinInterval.
 * response is cleared when a request goes out and set again by onResponse or onErrorResponse.
 * Together they keep at most one request in flight and send at most one per interval.
 * setDetectRect and setDetectorListener must be called before frames and replies arrive, because
 * inputData reads the rect's coordinates and onResponse calls the listener directly.
 */
package com.jalvirex.fxc.tchatrecord.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.tchatrecord.request.FaceDetectRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetector implements ResponseListener<JSONObject> {

    private static final String TAG = "FaceDetector";
    private String url;
    private HashMap<String, String> requestHeaders;
    private HashMap<String, String> requestParams;
    /**
     * Quality handed to the Base64 compression of each frame; the constructor may replace it with
     * the "FXC.FaceDetectImgCompressQuality" config value.
     */
    private int COMPRESS_QUALITY = 25;//默认压缩质量
    private String faceDetectFuncNo = "15000000";
    private String faceDetectCompositeFuncNo = "15000006";
    private boolean start;
    /**
     * 默认检测间隔 默认为1秒检测一帧
     */
    public static final int DEFAULT_INTERVAL = 1000;
    /**
     * 最小检测间隔
     */
    private int mMinInterval = DEFAULT_INTERVAL;
    /**
     * Cleared when a frame is sent and set back by a delayed runnable after mMinInterval ms,
     * whether or not the reply has arrived.
     */
    private boolean flag = true;
    /**
     * true 不做人脸比对、不返回人脸照片和人脸照片的加密串
     */
    boolean isOnlyDetect = false;
    /**
     * 是否收到回调 没收到回调不重新请求
     */
    private boolean response = true;
    private Rect mDetectRect;
    private FaceDetectorListener detectorListener;

    public FaceDetector(Context context, String url,
                        String faceDetectFuncNo,
                        String faceDetectCompositeFuncNo,//和人脸比对的请求
                        int minIntervalTime,//传0为默认
                        HashMap<String, String> headers,
                        HashMap<String, String> params){
        this.url = url;
        // A null or empty function number keeps the default above.
        if(!TextUtils.isEmpty(faceDetectFuncNo))this.faceDetectFuncNo = faceDetectFuncNo;
        if(!TextUtils.isEmpty(faceDetectCompositeFuncNo))this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
        try {
            String COMPRESS_QUALITYCfg = ConfigManager.getInstance().getSystemConfigValue("FXC.FaceDetectImgCompressQuality");
            // A non-numeric config value throws NumberFormatException, which the catch below logs,
            // so the quality stays 25.
            if(!TextUtils.isEmpty(COMPRESS_QUALITYCfg))COMPRESS_QUALITY = Integer.parseInt(COMPRESS_QUALITYCfg);
        } catch (Exception e){
            Log.e(TAG, "读取配置'FXC.FaceDetectImgCompressQuality'失败", e);
        }
        // minIntervalTime is in seconds; for example 2 gives 2000 ms, and 0 or a negative value
        // keeps 1000 ms.
        if(minIntervalTime > 0)mMinInterval = minIntervalTime * 1000;
        requestHeaders = headers;
        requestParams = params;
    }

    /**
     * Builds a Bitmap from the raw pixel bytes, then returns it compressed at COMPRESS_QUALITY and
     * encoded as a Base64 string for the request body.
     */
    private String rgbImageToString(byte[] data, int w, int h){
        Bitmap bitmap = BitmapUtils.createBitmapFormRGB(data, w, h);
        return BitmapUtils.compressBitmapQualityWithBase64(bitmap, COMPRESS_QUALITY);
    }

    /**
     * 传入相机每帧图像
     * @param data
     * @param w
     * @param h
     */
    public void inputData(byte[] data, int w, int h){
        // Frames are dropped while stopped, before the interval has passed, while a reply is still
        // pending, or when no url was given.
        if(!start || !flag || !response || TextUtils.isEmpty(url))return;
        response = false;
        flag = false;
        // Toggled on every accepted frame, so the first frame uses faceDetectFuncNo, the second
        // the composite number, and so on alternately.
        isOnlyDetect = !isOnlyDetect;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("url", url);
        paramsMap.put("funcNo", isOnlyDetect ? faceDetectFuncNo : faceDetectCompositeFuncNo);
        // Sent as "left,top,right,bottom"; for example Rect(10,20,300,400) gives "10,20,300,400".
        paramsMap.put("rect", mDetectRect.left+","+mDetectRect.top+","+mDetectRect.right+","+mDetectRect.bottom);
        paramsMap.put("image_data", rgbImageToString(data, w, h));
        paramsMap.put("origin", "1");
        // Caller params go in last, so on an equal key they replace url, funcNo, rect or
        // image_data set above.
        if(requestParams != null)paramsMap.putAll(requestParams);
        FaceDetectRequest request = new FaceDetectRequest(paramsMap, requestHeaders, this);
        // The reply comes back to this object's onResponse or onErrorResponse, which re-arm the
        // response gate.
        JalvirexInitializer.getInstance().getScheduler().start(request);
        Log.d(TAG, "start Request()");

        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flag = true;
            }
        },mMinInterval);

    }

    public boolean isStart(){
        return start;
    }

    @Override
    public void onErrorResponse(Exception e) {
        // Only re-arms the gate so the next frame can be sent; the listener gets no callback for a
        // transport error.
        response = true;
        Log.d(TAG, "onErrorResponse()");
    }

    public void setDetectRect(Rect detectRect){
        this.mDetectRect = detectRect;
    }

    public void setDetectorListener(FaceDetectorListener detectorListener){
        this.detectorListener = detectorListener;
    }

    public void start(){
        start = true;
    }

    public void stop(){
        start = false;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Re-armed before the start check, so a reply that arrives after stop() still lets frames
        // through once start() is called again.
        this.response = true;
        Log.d(TAG, "onResponse>>" + response);
        if(!start)return;
        // The error code comes from "error_no", falling back to "code" when that key is absent.
        String errorNo = response.optString("error_no", response.optString("code"));
        String errorInfo = response.optString("error_info", response.optString("msg"));

        // Checks run in priority order: several faces, then quality, then comparison. Only an
        // explicit "0" counts as failing; a missing field reads as "" and passes on to the next
        // check.
        if("0".equals(errorNo)){
            JSONArray results = response.optJSONArray("results");
            // A success code with no results entry is still reported as a failure.
            if(results == null || results.length() <= 0){
                //判断失败
                detectorListener.onFailed(errorNo, "人脸识别失败");
                return;
            }
            JSONObject result = results.optJSONObject(0);
            String face_pass = result.optString("face_pass");
            String check_desc = result.optString("check_desc");
            String is_single_face = result.optString("is_single_face");
            String compare_pass = result.optString("compare_pass");
            //人脸数
            if("0".equals(is_single_face)){
                detectorListener.onFaceMoreThanOne(check_desc);
            } else if("0".equals(face_pass)){//质量检测
                detectorListener.onFaceDetectorNotPass(check_desc);
            } else if("0".equals(compare_pass)){
                detectorListener.onFaceCompareNotPass(check_desc);
            } else {
                detectorListener.onFaceChecking(is_single_face, face_pass, compare_pass);
            }
        } else {
            detectorListener.onFailed(errorNo, "人脸识别失败");
        }
    }

    /**
     * Receives exactly one of these calls for each reply handled while detection is started.
     */
    public interface FaceDetectorListener{
        void onFaceMoreThanOne(String msg);
        void onFaceDetectorNotPass(String msg);
        void onFaceChecking(String is_single_face, String face_pass, String compare_pass);
        void onFaceCompareNotPass(String msg);
        void onFailed(String errorNo, String errorInfo);
    }
}
