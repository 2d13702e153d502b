/*
 * Gathers the settings for a video witness recording session: video server address and login,
 * room, upload target with its headers and parameters, face detection settings, on-screen prompt
 * texts and a question list. Headers and parameters are stored as raw JSON object text and turned
 * into string maps lazily on first request, after which the cached map is returned. The two
 * prompt-text setters ignore empty input so that the defaults remain. setQuestionJson parses its
 * text at once through QuestionJson.formatFromJson.
 */
package com.jalvirex.fxc.tchatrecord.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWitnessOption {

    /** 准备录制文字 */
    public static final String DEFAULT_PREPARE_TEXT = "请您保持全脸在人像框内";
    /** 录制完毕文字 */
    public static final String DEFAULT_END_TEXT = "录制完毕，感谢您的配合。";
    /** 上传视频服务器地址 */
    private String serverUrl;
    /** 上传视频请求头参数 格式{"key1":"value1","key2":"value","key3":"value3"} */
    private String requestHeaders;
    /**
     * Built from requestHeaders on the first call to getRequestHeadersMap and reused after that.
     */
    private HashMap<String, String> requestHeadersMap;
    /** 上传视频请求参数 格式{"key1":"value1","key2":"value","key3":"value3"} */
    private String requestParams;
    /**
     * Built from requestParams on the first call to getRequestParamsMap and reused after that.
     */
    private HashMap<String, String> requestParamsMap;
    /** 准备录制文字 */
    private String prepareWords = DEFAULT_PREPARE_TEXT;
    /** 录制完毕文字 */
    private String endWords = DEFAULT_END_TEXT;
    /** 视频IP */
    private String videoIp;
    /** 视频端口 */
    private int videoPort;
    /** 视频登录用户名 */
    private String loginName;
    /** 视频登录密码 */
    private String loginPwd;
    /** 视频房间ID */
    private int roomId;
    /** 视频房间密码 */
    private String roomPwd;
    /** 录制视频路径 */
    private String videoPath;
    /** 是否使用人脸检测 */
    private boolean useDetect;
    /** 人脸检测功能号 */
    private String faceDetectFuncNo;
    /** 人脸比较功能号 */
    private String faceDetectCompositeFuncNo;
    /** 人脸检测间隔 */
    private int faceDetectInterval;
    /** 视频预览地址 */
    private String videoPreviewUrl;
    /** 问题集合 */
    private List<QuestionJson> questionJson;

    /**
     * Leaves every field at its Java default except the two prompt texts, which start at the class
     * constants.
     */
    public VideoWitnessOption() {
    }

    /**
     * Sets the connection fields, fills loginPwd with a fixed value and roomPwd with empty text;
     * serverUrl, paths, upload settings and detection settings stay unset.
     */
    public VideoWitnessOption(String videoIp, int videoPort, String loginName, int roomId) {
        this.videoIp = videoIp;
        this.videoPort = videoPort;
        this.loginName = loginName;
        this.roomId = roomId;
        this.loginPwd = "<LOGIN_PASSWORD>";
        this.roomPwd = "";
    }

    public String getEndWords() {
        return endWords;
    }

    public String getFaceDetectCompositeFuncNo() {
        return faceDetectCompositeFuncNo;
    }

    public String getFaceDetectFuncNo() {
        return faceDetectFuncNo;
    }

    public int getFaceDetectInterval() {
        return faceDetectInterval;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public String getPrepareWords() {
        return prepareWords;
    }

    public List<QuestionJson> getQuestionJson() {
        return questionJson;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public HashMap<String, String> getRequestHeadersMap() {
        // Parses only when no map is cached and the raw text is non-empty, so with null or empty
        // requestHeaders this returns null.
        if (requestHeadersMap == null && !TextUtils.isEmpty(requestHeaders)) {
            try {
                // The map is assigned before parsing, so when the JSON is malformed the caller
                // gets an empty or partial map, and later calls return that same map.
                requestHeadersMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(requestHeaders);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString returns every value as text; for example {"a":1} gives the entry a
                    // mapped to "1".
                    String value = jsonObject.optString(key);
                    requestHeadersMap.put(key,value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestHeadersMap;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public HashMap<String, String> getRequestParamsMap() {
        // Same lazy parse and caching as getRequestHeadersMap, applied to requestParams; returns
        // null while requestParams is null or empty.
        if (requestParamsMap == null && !TextUtils.isEmpty(requestParams)) {
            try {
                requestParamsMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(requestParams);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.optString(key);
                    requestParamsMap.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestParamsMap;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomPwd() {
        return roomPwd;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getVideoIp() {
        return videoIp;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }

    public boolean isUseDetect() {
        return useDetect;
    }

    public void setEndWords(String endWords) {
        // Null or empty input is ignored and the previous text is kept, which at first is
        // DEFAULT_END_TEXT.
        if (!TextUtils.isEmpty(endWords)) {
            this.endWords = endWords;
        }
    }

    public void setFaceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
        this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
    }

    public void setFaceDetectFuncNo(String faceDetectFuncNo) {
        this.faceDetectFuncNo = faceDetectFuncNo;
    }

    public void setFaceDetectInterval(int faceDetectInterval) {
        this.faceDetectInterval = faceDetectInterval;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public void setPrepareWords(String prepareWords) {
        // Null or empty input is ignored and the previous text is kept, which at first is
        // DEFAULT_PREPARE_TEXT.
        if (!TextUtils.isEmpty(prepareWords)) {
            this.prepareWords = prepareWords;
        }
    }

    /**
     * Takes JSON text rather than a list; if the text does not parse, the stored list becomes null
     * and getQuestionJson returns null.
     */
    public void setQuestionJson(String questionJson) {
        this.questionJson = QuestionJson.formatFromJson(questionJson);
    }

    /**
     * Does not clear requestHeadersMap, so a map already built keeps the values from the earlier
     * text.
     */
    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    /**
     * Does not clear requestParamsMap, so a map already built keeps the values from the earlier
     * text.
     */
    public void setRequestParams(String requestParams) {
        this.requestParams = requestParams;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomPwd(String roomPwd) {
        this.roomPwd = roomPwd;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUseDetect(boolean useDetect) {
        this.useDetect = useDetect;
    }

    public void setVideoIp(String videoIp) {
        this.videoIp = videoIp;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public void setVideoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }
}
