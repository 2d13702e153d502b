/*
 * Shared constants for the eID feature: relative service paths, string keys for bundles and JSON,
 * request type tags and integer status codes. EidPresenter tags every gotoResult call with a TYPE_
 * value, passes SUCCESS or an error code as the status, and compares incoming errors with
 * EID_NOT_FOUND. DATA_FORMAT yields a fourteen-digit local timestamp, four digits of year and then
 * two each of month, day, 24-hour hour, minute and second, which EidPresenter.getQrCode sends with
 * the QR request. The private constructor keeps the class a holder of static values only.
 */
package com.norlatix.eid.common;

public class Eid_Configure {

    /**
     * EidPresenter.revokeEID sends this value as the login type only when the first carrier serial
     * it reads is non-empty; otherwise the login type is null.
     */
    public static final String IS_OTHERXIAOMI = "1";

    public static final String KEY_EID_LOGINXIOAMI = "isLoginXiaomi";

    public static final String KEY_IS_MI_M = "isXiaomiMobile";

    //option service
    public static final String URL_EID_QUERY_PER = "/eid/queryPermissionSDK";
    /**
     * Paths carry no host; each starts with a slash under the same /eid/ prefix.
     */
    public static final String URL_EID_ACCESS = "/eid/acquireAccessSDK";
    public static final String URL_EID_SE_TOKEN = "/eid/queryTokenSDK";
    public static final String URL_EID_OPEN_1 = "/eid/openStep1SDK";
    public static final String URL_EID_OPEN_2 = "/eid/openStep2SDK";
    public static final String URL_EID_REVOKE = "/eid/revokeEIDSDK";
    public static final String URL_EID_DOT = "/eid/dotSDK";
    public static final String PACKAGE_NAME_DALMEDOR = "com.miui.dalmedor";
    public static final String ACTION_NAME_DALMEDOR = "com.miui.dalmedor.action.TRANSIT_OPEN_SERVICE";
    //for get data format.
    public static final String DATA_FORMAT = "yyyyMMddHHmmss";

    /**
     * Key names are literal strings, so case matters: EID is in capitals while spId is camel case.
     */
    public static final String KEY_SP_ID = "spId";
    public static final String KEY_EID = "EID";

    public static final String KEY_ACC_TOKEN = "accessToken";

    public static final String KEY_CONF_INFO = "confInfo";
    //face Confirm Info
    public static final String KEY_FACE_CON_INFO = "faceConfInfo";
    //keyType
    public static final String KEY_TYPE = "keyType";
    public static final String KEY_LIVE_ACT_TYPE = "liveActType";
    public static final String KEY_PH1PACKET = "ph1Packet";
    public static final String KEY_PH2PACKET = "ph2Packet";
    public static final String KEY_LIVE_VOICE = "liveVoice";

    public static final String KEY_LOG_ID = "logId";
    public static final String KEY_CLEAN_BIND = "cleanBind";
    public static final String KEY_CLEAN_ID = "cleanId";

    public static final String KEY_QRCODE = "qrCode";
    public static final String KEY_URL = "url";

    public static final String KEY_LIVE_V = "LiveV";

    public static final String KEY_EXPIRES_IN = "expires_in";

    public static final String KEY_CERT_CMD = "certCmd";

    public static final String KEY_PHPACKET = "phPacket";

    public static final String KEY_PROCESS_ID = "processId";

    public static final String KEY_DATA = "data";

    public static final String KEY_CAR_SN = "carrierSn";

    public static final String KEY_MI_CA_SN = "xiaomiCarrierSn";

    public static final String KEY_APPLET_CARD_TYPE = "cardType";
    public static final String KEY_APPLET_TOKEN = "spToken";

    public static final String KEY_EID_SERVICEID = "accessName";

    public static final String KEY_ENTRY_ID = "entry_id";
    public static final String KEY_ENTRY_CLICK = "entry_click";

    /**
     * Request type tags, the strings "1" to "5", which the presenter passes first to gotoResult so
     * the view can tell which call finished.
     */
    public static final String TYPE_GET_TOKEN = "1";

    public static final String TYPE_EID_REVOKE = "2";

    public static final String TYPE_OPEN_STEP_1 = "3";

    public static final String TYPE_OPEN_STEP_2 = "4";

    public static final String TYPE_GET_QR_CODE = "5";

    public static final String KEY_MSG_STR = "msgStr";

    public static final String KEY_TITLE_STR = "titleStr";

    public static final String KEY_CON_FIR_STR = "confirmStr";

    public static final String KEY_CAN_STR = "cancelStr";
    public static final String KEY_LIVE_A = "LiveA";

    public static final String PERSONAL_INFORMATION_PROTECTION_URL = "https://telvotec.cn/infoprotection.html";
    public static final String PERSONAL_EID_PROTECTION_URL = "https://static.pay.example/doc/eid.html?appendTimestamp=true";

    public static final String KEY_EID_HELP_URL = "eidHelpUrl";

    public static final String KEY_WALLET_HELP_URL = "walletHelpUrl";

    public static final String KEY_STATUS = "status";

    public static final String KEY_SUC = "suc";

    public static final String KEY_FACE_FLAG = "face_flag";

    public static final String KEY_FACE_EID = "face_eid";

    public static final String KEY_STAMP = "timeStamp";

    public static final String KEY_ID_CARR = "idcarrier";

    /**
     * These reuse the values "1" and "2" of TYPE_GET_TOKEN and TYPE_EID_REVOKE, so a bare string
     * cannot say which set it came from.
     */
    public static final String EID_ONLINE_ACCESS_SDK = "1";

    public static final String EID_ONLINE_GET_QR = "2";

    /**
     * The same character sendAnalytics requires at the start of its input before parsing it as a
     * JSON object.
     */
    public static final String KEY_LEFT_BRACK = "{";

    public static final String KEY_REQUEST_CODE = "resultCode";

    public static final String KEY_0 = "0";

    public static final int EID_SE_STATUS_1 = 1;

    public static final int EID_SE_STATUS_2 = 2;

    public static final int EID_SE_STATUS_3 = 3;

    public static final int EID_SE_STATUS_4 = 4;

    //TSM for support eid
    public static final int TSM_SUPPORT_EID_VERSION = 52;

    /**
     * Status EidPresenter reports on every successful call; failure paths report the error code
     * instead, so views compare against this value.
     */
    public static final int SUCCESS = 200;
    /**
     * Equal to Android's Activity.RESULT_OK.
     */
    public static final int ACTIVITY_RESULT_CODE = -1;
    /** 100001 */public static final int PARAME_ERR = 100001;            /** 参数异常 */
    /**
     * Server codes here are six digits, 1000xx for request and identity checks and 2000xx below
     * for eID process states, so they never collide with SUCCESS or the three-digit client codes.
     */
    public static final int WERVICE_AB = 100002;                            /** 服务端异常 */
    public static final int NO_AUTH_RE = 100003;                            /** 用户未认证 */
    /** 100006 */public static final int ID_NO_MATCH = 100006;            /** 身份信息不一致 */
    /** 100014 */public static final int DATA_DE = 100014;               /** 数据解密失败 */
    /** 100015 */public static final int BIND_NOMORE = 100015;            /** 绑卡已达上限 */
    /** 100016 */public static final int MATCH_LOW = 100016;              /** 活体比对评分低 */
    /** 100017 */public static final int FACE_ATTACK = 100017;            /** 人脸校验失败（疑是攻击行为） */
    /** 100018 */public static final int NO_FOUND = 100018;               /** 通道订单查询失败 */

    /**
     * Listed out of numeric order; EID_NOT_FOUND (200001) is the only code in this group the
     * presenter checks, to store the process id that comes with it.
     */
    public static final int AL_OPEN_EID = 200003;                               /** 用户eid已开通 */
    public static final int EID_NOT_FOUND = 200001;                               /** 该业务流程不存在 */
    public static final int EID_BIND_OTHER = 200002;                        /** eid已经绑定 */
    public static final int EID_AUTH_FAIL = 200006;                           /** eid认证没通过 */
    public static final int EID_REVOKE_ERR = 200007;                           /** eid撤销失败 */

    /**
     * Three-digit codes from 201 to 210 sit just above SUCCESS and do not overlap the six-digit
     * server codes.
     */
    public static final int AB_NORMAL = 201;
    public static final int ACCTION_ERR = 202;                                  //提交接口异常
    public static final int CONTINU_ERR = 203;                                  //界面错误
    public static final int TIME_OUT = 204;                                     //超时错误
    public static final int CANCEL = 205;                                     //取消
    public static final int VERSION_ERR = 206;
    public static final int PARAME_EMPTY = 207;
    public static final int AUTH_ERR = 208;
    public static final int NO_CAMERA = 209;
    public static final int NO_NET = 210;
    private Eid_Configure() {
    }
}
