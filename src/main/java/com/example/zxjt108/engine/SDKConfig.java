/*
 * Shared SDK constants: the version string, values for the "action" field of JSON messages,
 * activity class names, a photo request code, network-quality labels and keys, and ID-card OCR
 * type codes. getSDKVersion reports the version through SDK.setData.
 */
package com.example.zxjt108.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKConfig {
    /**
     * Sent as the "version" parameter by getSDKVersion.
     */
    public static final String sdk_ver = "2.1.1";
    //h5开户的包名
    public static final String PACKNAME_OPEN_ACCOUNT = "com.example.zxjt108.uis.activity.WebContainerActivity";
    public static final String PACKNAME_YWBL = "kds.szkingdom.mix.android.web.ThirdShowH5Activity";
    /**
     * String values for the "action" field of JSON messages; of these, this class itself uses only
     * ACTION_JTBaseControlVersion.
     */
    public static final String ACTION_SINGLE_VIDEO = "videoSingle";
    public static final String ACTION_VideoQueue = "videoQueue";
    public static final String ACTION_Video = "video";
    public static final String ACTION_Photo = "photo";
    public static final String ACTION_FaceId = "FaceId";
    public static final String ACTION_JTBaseControlVersion = "JTBaseControlVersion";
    public static final String ACTION_BankScan = "bankScan";
    public static final String ACTION_weixinSendOneTimeMessage = "weixinSendOneTimeMessage";
    public static final String ACTION_GETLHXX = "getLHXX";

    public static final int ACCOUNT_REQUESTCODE_PHOTO = 22;

    /**
     * 视频网络描述优良中差/ACCOUNT_VIDEO_NET_BITRATE值
     */
    public static final String ACCOUNT_VIDEO_NET_DESCRIBE_VERYBAD = "非常差";
    public static final String ACCOUNT_VIDEO_NET_DESCRIBE_BAD = "较差";
    public static final String ACCOUNT_VIDEO_NET_DESCRIBE_GOOD = "一般";
    public static final String ACCOUNT_VIDEO_NET_DESCRIBE_BETTER = "很好";
    public static final String ACCOUNT_VIDEO_NET_DESCRIBE_BEST = "优良";
    /**
     *
     * 视频网络宽带状态
     */
    public static final String ACCOUNT_VIDEO_NET_STATUE = "account_video_net_statue";
    /**
     *
     * 视频网络宽带
     */
    public static final String ACCOUNT_VIDEO_NET_BITRATE = "account_video_net_bitrate";

    public static final String Type_idcardocr_1 = "1";
    public static final String Type_idcardocr_2 = "2";
    public static final String Type_idcardocr_single = "single";

    /**
     * 回调我们的sdk版本
     */
    public static void getSDKVersion() {
        // Builds {"action":"JTBaseControlVersion","param":{"version":"2.1.1"}} and passes its text
        // to SDK.setData. If a JSONException is thrown, the stack trace is printed and nothing is
        // sent.
        try {
            JSONObject beanJson = new JSONObject();
            beanJson.put("action", ACTION_JTBaseControlVersion);

            JSONObject beanParamJson = new JSONObject();
            beanParamJson.put("version", sdk_ver);
            beanJson.put("param", beanParamJson);
            SDK.setData(beanJson.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
