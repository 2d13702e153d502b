/*
 * Holds a large set of launch options as one Serializable object, so the whole set can be written
 * and read back as a single value. Most members are plain getter and setter pairs over String, int
 * or boolean fields with no checks on the values. A few getters substitute a fixed default when
 * their field is null or empty, and getIsAppUpload merges an older and a newer upload flag. The
 * four createParameter methods each split one query-style string (requestParam, requestParamFace,
 * requestParamSingle or requestParamVideo) into a new HashMap that always holds a "url" key.
 */
package com.jalvirex.fxc.open.base;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IntentTransformer implements Serializable
{
    /**
     * Copied into every map the createParameter methods build, under the key "url". It may be
     * null, and HashMap stores a null value as is.
     */
    private String url;

    private String origin;
    private String moduleName;
    private String videoTips;
    private String securitiesName;
    private String orgId;
    private String bizType;
    private String userId;
    private String userName;
    private String userType;
    private String appId;
    private String requestParam;
    private String imgType;
    private String needLocalOcr;
    /**
     * These flags are Strings, and no setter here checks that a value is "0" or "1", so any text
     * passed in is kept and returned unchanged.
     */
    private String isCustomView = "1";// 是否启动活体或身份证识别的界面 0 不启动 1 启动
    private String isAlbum = "1";// 是否从相册进行读取身份证  0 不读取 1 读取
    private String isTake = "1";// 是否允许拍照  0 不允许 1 允许
    private String isCopies = "0";// 是否进行复印件标识
    /**
     * Starts at 200, and setCompressSize accepts any int, including zero or a negative number,
     * without a check.
     */
    private int compressSize = 200;
    @Deprecated
    private int isAppUpload = 1;// 是否进行上传 0 上传 1 不上传（已过时）
    /**
     * This is written by setIsAppUpload rather than by a setter of its own name. getIsAppUpload
     * returns it unless isAppUpload is 0.
     */
    private int isUpload = 1;// 是否进行上传：0 不上传 1 上传
    private String isFace = "1";// 是否启动活体或身份证识别的界面 0 不启动 1 启动
    private int mRoomId = 0;//房间号
    private String watermarkImgName;
    private String customId;
    private String isCheckComplete;
    private String isCheckIncomplete;
    private String customTitleName;



    // 新实时风险评测相关
    private String timeOut;
    private String topTips;
    private String bottomTips;
    private String customInfo;
    /**
     * Serialized together with this object, so the map assigned here must itself be Serializable,
     * or writing the object throws NotSerializableException.
     */
    private Map<String, String> extParams;

    /** 兼容OCR相关 start */
    //是否不需要确认页
    private boolean isNeedOcrAffirmView = true;
    //是否拒绝进入h5 防止有人要调本地ocr的时候用连接调过去 默认是0 不拒绝
    private String isRejectToH5;

    //是否调用im系统把拍照得到的图片上去
    @Deprecated
    private String isMsgAppend;
    //面核相关 oss存储新加的参数
    private String videoType;
    private String level;
    private String showVideoKinds;
    private String isShowHangUp;
    private String fileUploadKey;
    private String lockTips;

    private String videoServerIP;//视频服务器IP地址
    private String videoServerPort;//视频服务器端口号

    private String themeColor;//主题色
    /**
     * The default is returned until setMainColor replaces it, and no format check is made on a new
     * value.
     */
    private String mainColor = "#2F85FF";//按钮背景色

    //建立双向视频需要的参数
    private int seatId;
    private String action;
    private String longestTime;
    private String shortestTime;

    //视频网络状态 0 良好 1 差 2 断开
    private String netWorkStatus;
    private String serviceTipString;
    private String requestParamFace;

    private String photographButtonText; // 默认是识别 可自定义
    private String isNeedSample;//0 不需要拒绝 1 拒绝
    //是否展示对方人头框
    private String isShowHeadRect;

    public String getIsShowHeadRect() {
        return isShowHeadRect;
    }

    public void setIsShowHeadRect(String isShowHeadRect) {
        this.isShowHeadRect = isShowHeadRect;
    }

    public String getShowVideoKinds() {
        return showVideoKinds;
    }

    public void setShowVideoKinds(String showVideoKinds) {
        this.showVideoKinds = showVideoKinds;
    }

    public String getVideoServerIP() {
        return videoServerIP;
    }

    public void setVideoServerIP(String videoServerIP) {
        this.videoServerIP = videoServerIP;
    }

    public String getVideoServerPort() {
        return videoServerPort;
    }

    public void setVideoServerPort(String videoServerPort) {
        this.videoServerPort = videoServerPort;
    }



    public String getMainColor() {
        return mainColor;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public String getVideoTips() {
        return videoTips;
    }

    public void setVideoTips(String videoTips) {
        this.videoTips = videoTips;
    }

    public String getLockTips() {
        // Null and empty both fall back to the fixed waiting message, so this getter never returns
        // an empty tip. Setting "" brings the default back.
        if (TextUtils.isEmpty(lockTips)) {
            return "正在努力识别, 请稍等...";
        }
        return lockTips;
    }

    public void setLockTips(String lockTips) {
        this.lockTips = lockTips;
    }

    public String getLongestTime() {
        return longestTime;
    }

    public void setLongestTime(String longestTime) {
        this.longestTime = longestTime;
    }

    public String getShortestTime() {
        return shortestTime;
    }

    public void setShortestTime(String shortestTime) {
        this.shortestTime = shortestTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFileUploadKey() {
        // Null or "" gives "file_data", so the upload key name handed out is never empty.
        return TextUtils.isEmpty(fileUploadKey) ? "file_data" : fileUploadKey;
    }

    public void setFileUploadKey(String fileUploadKey) {
        this.fileUploadKey = fileUploadKey;
    }

    public String getIsShowHangUp() {
        return isShowHangUp;
    }

    public void setIsShowHangUp(String isShowHangUp) {
        this.isShowHangUp = isShowHangUp;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    // 底层兼容OCR所加 end

    public Map<String, String> getExtParams() {
        // Returns the stored map itself, or null if it was never set, not a copy. Changes made
        // through either reference show in both.
        return extParams;
    }

    public void setExtParams(Map<String, String> extParams) {
        // Keeps the caller's reference, so later edits to that map are seen here and are
        // serialized with this object.
        this.extParams = extParams;
    }

    public String getRequestParamSingle() {
        return requestParamSingle;
    }

    public void setRequestParamSingle(String requestParamSingle) {
        this.requestParamSingle = requestParamSingle;
    }

    public String getRequestParamVideo() {
        return requestParamVideo;
    }

    public void setRequestParamVideo(String requestParamVideo) {
        this.requestParamVideo = requestParamVideo;
    }

    /**
     * Read only by createParameterSingle and createParameterVideo. Declaring them after their
     * accessors has no effect in Java.
     */
    private String requestParamSingle;
    private String requestParamVideo;

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getTopTips() {
        return topTips;
    }

    public void setTopTips(String topTips) {
        this.topTips = topTips;
    }

    public String getBottomTips() {
        return bottomTips;
    }

    public void setBottomTips(String bottomTips) {
        this.bottomTips = bottomTips;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    /**
     * 创建参数
     * @return HashMap<String, String>
     */
   public HashMap<String, String> createParameterMap(){
       // The "url" entry goes in first, so a "url=" pair inside requestParam replaces its value.
       // Likewise a later duplicate of any key wins over an earlier one.
       HashMap<String, String> hashMap = new HashMap<>();
       hashMap.put("url", url);
       try {
           // Null or empty requestParam returns a map holding only the "url" entry.
           if (!TextUtils.isEmpty(requestParam)) {
               // 切割成二维数组
               String[] paramsArray = requestParam.split("&");
               // For example, "a=1&b&=x&c=" gives a="1", b="", ""="x" and c="", besides url. A
               // trailing "&" adds nothing, because split drops trailing empty pieces, but "a&&b"
               // adds the key "" with value "".
               for (int i = 0; i < paramsArray.length; i++) {
                   // A pair without a value (e.g. "a" or "a=") maps to an empty string. "a=1=2"
                   // keeps only "1", and "=" is not decoded.
                   String[] arr = paramsArray[i].split("=");
                   // A piece that is exactly "=" splits to an empty array, so arr[0] throws
                   // ArrayIndexOutOfBoundsException.
                   hashMap.put(arr[0], arr.length > 1 ? arr[1] : "");
               }
           }
       } catch (Exception e) {
           // The exception ends the loop. Pairs added before it stay in the returned map, the rest
           // are lost, and nothing is rethrown to the caller.
           e.printStackTrace();
       }
       return hashMap;
   }


    /**
     * 创建参数
     * @return HashMap<String, String>
     */
    public HashMap<String, String> createParameterMapFace(){
        // Same parsing rules and failure behaviour as createParameterMap, applied to
        // requestParamFace. The four methods share no helper, so a change to the parsing must be
        // made in each one.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", url);
        try {
            if (!TextUtils.isEmpty(requestParamFace)) {
                // 切割成二维数组
                String[] paramsArray = requestParamFace.split("&");
                for (int i = 0; i < paramsArray.length; i++) {
                    String[] arr = paramsArray[i].split("=");
                    hashMap.put(arr[0], arr.length > 1 ? arr[1] : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public HashMap<String, String> createParameterSingle(){
        // Same parsing as createParameterMap, applied to requestParamSingle. A null or empty
        // string yields only the "url" entry.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", url);
        try {
            if (!TextUtils.isEmpty(requestParamSingle)) {
                // 切割成二维数组
                String[] paramsArray = requestParamSingle.split("&");
                for (int i = 0; i < paramsArray.length; i++) {
                    String[] arr = paramsArray[i].split("=");
                    hashMap.put(arr[0], arr.length > 1 ? arr[1] : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public HashMap<String, String> createParameterVideo(){
        // Same parsing as createParameterMap, applied to requestParamVideo. A "url=" pair here
        // also overrides the url field in the result.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", url);
        try {
            if (!TextUtils.isEmpty(requestParamVideo)) {
                // 切割成二维数组
                String[] paramsArray = requestParamVideo.split("&");
                for (int i = 0; i < paramsArray.length; i++) {
                    String[] arr = paramsArray[i].split("=");
                    hashMap.put(arr[0], arr.length > 1 ? arr[1] : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }


    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getBizType()
    {
        return bizType;
    }

    public void setBizType(String bizType)
    {
        this.bizType = bizType;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getRequestParam()
    {
        return requestParam;
    }

    public String getRequestParamFace() {
        return requestParamFace;
    }

    public void setRequestParamFace(String requestParamFace) {
        this.requestParamFace = requestParamFace;
    }

    public void setRequestParam(String requestParam)
    {
        // The string is stored raw and only split when createParameterMap runs, so each call sees
        // the latest value.
        this.requestParam = requestParam;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getIsCustomView() {
        return isCustomView;
    }

    public void setIsCustomView(String isCustomView) {
        this.isCustomView = isCustomView;
    }

    public String getIsAlbum() {
        return isAlbum;
    }

    public void setIsAlbum(String isAlbum) {
        this.isAlbum = isAlbum;
    }

    public String getIsTake() {
        return isTake;
    }

    public void setIsTake(String isTake) {
        this.isTake = isTake;
    }

    public int getIsAppUpload() {
        // 旧参数isAppUpload为0时优先返回它，否则返回isUpload
        if (isAppUpload == 0) {
            return isAppUpload;
        }
        // For example, with isAppUpload 1 and isUpload 0 this returns 0. No method here assigns
        // isAppUpload after its initializer, so the result is isUpload unless a deserialized
        // object carries 0.
        return isUpload;
    }

    public void setIsAppUpload(int isUpload) {
        // Writes isUpload, the field the getter falls back to, and leaves the deprecated
        // isAppUpload unchanged. After setIsAppUpload(0) the getter therefore returns 0.
        this.isUpload = isUpload;
    }

    public String getIsCopies() {
        return isCopies;
    }

    public void setIsCopies(String isCopies) {
        this.isCopies = isCopies;
    }

    public int getCompressSize() {
        return compressSize;
    }

    public void setCompressSize(int size) {
        compressSize = size;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getIsFace()
    {
        return isFace;
    }

    public void setIsFace(String isFace)
    {
        this.isFace = isFace;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getSecuritiesName() {
        return securitiesName;
    }

    public void setSecuritiesName(String securitiesName) {
        this.securitiesName = securitiesName;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getmRoomId() {
        return mRoomId;
    }

    /**
     * Any int is accepted, and the field starts at 0 until set.
     */
    public void setmRoomId(int mRoomId) {
        this.mRoomId = mRoomId;
    }

    public String getIsCheckComplete() {
        return isCheckComplete;
    }

    public void setIsCheckComplete(String isCheckComplete) {
        this.isCheckComplete = isCheckComplete;
    }

    public String getIsCheckIncomplete() {
        return isCheckIncomplete;
    }

    public void setIsCheckIncomplete(String isCheckIncomplete) {
        this.isCheckIncomplete = isCheckIncomplete;
    }

    public String getCustomTitleName() {
        return customTitleName;
    }

    public void setCustomTitleName(String customTitleName) {
        this.customTitleName = customTitleName;
    }

    public String getWatermarkImgName() {
        return watermarkImgName;
    }

    public void setWatermarkImgName(String watermarkImgName) {
        this.watermarkImgName = watermarkImgName;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getNetWorkStatus() {
        return netWorkStatus;
    }

    public void setNetWorkStatus(String netWorkStatus) {
        this.netWorkStatus = netWorkStatus;
    }

    @Deprecated
    public String getIsMsgAppend() {
        return isMsgAppend;
    }

    @Deprecated
    public void setIsMsgAppend(String isMsgAppend) {
        this.isMsgAppend = isMsgAppend;
    }

    public String getServiceTipString() {
        return serviceTipString;
    }

    public void setServiceTipString(String serviceTipString) {
        this.serviceTipString = serviceTipString;
    }

    public String getIsRejectToH5() {
        // An unset or empty value reads as "0", so callers get "0" or whatever was set, never null
        // or empty.
        if (TextUtils.isEmpty(isRejectToH5)) {
            return "0";
        }
        return isRejectToH5;
    }

    public void setIsRejectToH5(String isRejectToH5) {
        this.isRejectToH5 = isRejectToH5;
    }

    public String getPhotographButtonText() {
        // Null or empty text falls back to the fixed default label.
        if (TextUtils.isEmpty(photographButtonText)) {
            return "识别";
        }
        return photographButtonText;
    }

    public void setPhotographButtonText(String photographButtonText) {
        this.photographButtonText = photographButtonText;
    }

    /**
     * This getter and isNeedOcrAffirmView read the same field, which starts true, so either naming
     * returns the same value.
     */
    public boolean getIsNeedOcrAffirmView() {
        return isNeedOcrAffirmView;
    }

    public void setIsNeedOcrAffirmView(boolean isNeedOcrAffirmView) {
        this.isNeedOcrAffirmView = isNeedOcrAffirmView;
    }

    public boolean isNeedOcrAffirmView() {
        return isNeedOcrAffirmView;
    }

    /**
     * Writes the same field as setIsNeedOcrAffirmView, so whichever setter ran last decides the
     * value both getters return.
     */
    public void setNeedOcrAffirmView(boolean needOcrAffirmView) {
        isNeedOcrAffirmView = needOcrAffirmView;
    }

    public String getIsNeedSample() {
        return isNeedSample;
    }

    public void setIsNeedSample(String isNeedSample) {
        this.isNeedSample = isNeedSample;
    }

    public String getNeedLocalOcr() {
        return needLocalOcr;
    }

    public void setNeedLocalOcr(String needLocalOcr) {
        this.needLocalOcr = needLocalOcr;
    }
}
