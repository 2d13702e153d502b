/*
 * Carries the configuration of a video witness session: the video server address and login, the
 * room id and password, the preparation text, and the service request settings with their headers
 * and parameters as JSON text. Most members are plain accessors. getModuleName substitutes and
 * stores "open" when no module name is set. setPrepareWords ignores empty text, so the default
 * prompt stays. The two map getters parse their JSON string once and cache the result.
 */
package com.jalvirex.fxc.tchatliveness.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWitnessOption {
    /** 视频服务器登录用户名 */
    private String loginName;
    /** 视频服务器登录密码 */
    private String loginPwd;
    /** 视频进入房间房间号 */
    private int roomId;
    /** 视频进入房间密码 */
    private String roomPwd;
    /** 开始视频前准备提示语 */
    public static final String DEFAULT_PREPARE_TEXT = "请您正对手机屏幕，开始刷脸。";
    private String prepareWords = DEFAULT_PREPARE_TEXT;
    /** 视频服务IP */
    private String videoIp;
    /** 视频服务端口 */
    private int videoPort;
    /** 视频路径 */
    private String videoPath;
    /** 服务框架HTTP请求地址 */
    private String serverUrl;
    /** 服务框架 Module 名称 **/
    private String moduleName;
    /** 服务框架请求 ActionGroup Id **/
    private String actionGroup;
    /** 服务框架请求 FuncNo **/
    private String faceDetectFuncNo;
    /** 服务框架请求 Params **/
    private String requestParams;
    /** 服务框架请求 Headers **/
    private String requestHeaders;
    /**
     * Filled by the first call to the matching map getter. setRequestParams and setRequestHeaders
     * do not reset them, so a map already built keeps its old entries.
     */
    private HashMap<String, String> requestParamsMap;
    private HashMap<String, String> requestHeadersMap;
    /** 人脸检测间隔 */
    private int faceDetectInterval;

    public String getActionGroup() {
        return actionGroup;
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

    public String getModuleName() {
        // Null and "" both count as unset. The default is written into the field, so later calls
        // also return "open".
        if (TextUtils.isEmpty(moduleName)) {
            moduleName = "open";
        }
        return moduleName;
    }

    public String getPrepareWords() {
        return prepareWords;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public HashMap<String, String> getRequestHeadersMap() {
        // Parses only when a headers string exists; null headers give a null result. The map is
        // created before parsing, so malformed text, "" included, leaves an empty map that is
        // cached and returned from then on.
        if (requestHeadersMap == null && requestHeaders != null) {
            try {
                requestHeadersMap = new HashMap<>();
                JSONObject object = new JSONObject(requestHeaders);
                Iterator<String> it = object.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Every value is stored as text: {"token":"x","n":1} gives token=x and n=1,
                    // both as strings.
                    String value = object.optString(key);
                    requestHeadersMap.put(key, value);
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
        // Unlike the headers getter, this skips "" as well as null, so "" returns null instead of
        // an empty map. Malformed non-empty text still leaves a cached empty map.
        if (requestParamsMap == null && !TextUtils.isEmpty(requestParams)) {
            try {
                requestParamsMap = new HashMap<>();
                JSONObject object = new JSONObject(requestParams);
                Iterator<String> it = object.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = object.optString(key);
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

    public void setActionGroup(String actionGroup) {
        this.actionGroup = actionGroup;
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

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPrepareWords(String prepareWords) {
        // Null and empty input are ignored, so the field keeps DEFAULT_PREPARE_TEXT or the last
        // non-empty value.
        if (!TextUtils.isEmpty(prepareWords)) {
            this.prepareWords = prepareWords;
        }
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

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

    public void setVideoIp(String videoIp) {
        this.videoIp = videoIp;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }
}
