/*
 * Holds the intent action strings, extra keys and state codes used by the eID authentication
 * broadcasts, plus one helper that sends the cancel broadcast. Everything is static and the class
 * cannot be instantiated.
 */
package cn.telvotec.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EidBroadcast {

    
    /**
     * Mutable static flag shared across the process; this class only declares it.
     */
    public  static boolean isReady =false;
    public static final String ACTION_EID_AUTH = "android.net.conn.EID.AUTH";
    public static final String ACTION_FUNGER_AUTH = "android.net.conn.FUNGER.AUTH";    //eid认证结果

    public static final int FLAG_ONE = 1;
    public static final String KEY_EID_STATE = "eid_state"; //设置电子身份证状态
    public static final String KEY_EID_DIGITAL_ID = "eid_digital_id"; //电子身份证数字ID（用户编号）
    public static final String KEY_IDCARRIER = "idcarrier"; //我方安全载体唯一标识
    public static final String KEY_ISSUER_ORG = "issuerOrg"; //证书颁发机构名称
    public static final String KEY_CARRIER_TYPE = "carrierType"; //安全载体（模块）类型
    public static final String KEY_COS_VERSION = "cosVersion"; //COS版本号
    public static final String KEY_FW_VERSION = "fwVersion"; //固件版本号
    public static final String KEY_DEVELOPER = "developer"; //小程序开发商ID
    public static final String KEY_APPLET_VERSION = "appletVersion"; //小程序版本号
    public static final String KEY_EIDINFO = "eidinfo"; //用户数字ID/名称


    public static final String KEY_SIGNED_DATA = "signed_data";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_APP_AUTH = "appAuth";    //启动标志

    public static final String VALUE_LOGIN = "login";
    public static final String VALUE_OPEN = "open";


    public static final String STATE_CODE_20 = "20";

    public static final String STATE_CODE_04 = "04";

    public static final String STATE_CODE_00 = "00";



    /**
     * The private constructor keeps this a holder of static members only.
     */
    private EidBroadcast() {

    }

    /**
     * 发送取消认证广播
     */
    public static void sendCancelBroadcast(Context context){
        // The intent carries only the action, with no extras and no explicit target, so any
        // receiver registered for this action gets it.
        Intent intent = new Intent(ACTION_EID_AUTH);
        context.sendBroadcast(intent);
        // The log tag is the caller's context class name, so the entry shows up under the calling
        // component's tag.
        Log.d(context.getClass().getSimpleName(),"sendCancelBroad==");
    }
}
