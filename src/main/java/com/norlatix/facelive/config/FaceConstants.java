/*
 * Shared string keys, codes, key strings and endpoint paths for the face module, held as constants
 * in a class that cannot be instantiated. Many keys equal the form and query field names declared
 * in FaceApi, such as processId, partnerId and dataSource. The PATH values repeat FaceApi's
 * endpoint paths, so a change on one side must also be made on the other. Both key strings are
 * chosen once, when the class initializes, based on BaseConfig.IS_STAGING.
 */
package com.norlatix.facelive.config;

import com.norlatix.common.data.BaseConfig;

public class FaceConstants {

    public static final String ACTION_EID_AUTH = "android.net.conn.EID.AUTH";

    /**
     * 30000 milliseconds, which is 30 seconds.
     */
    public static final int TIMEOUT_MILLIS = 30000;

    /**
     * These four keys equal the bindIdentity field names in FaceApi. IMAGE_ENV_KEY below is a
     * separate snake-case key and cannot be swapped for IMAGE_ENV.
     */
    public static final String IS_DOWNLOAD_URL = "isDownloadUrl";
    public static final String THRESHOLD = "threshold";
    public static final String DELTA = "delta";
    public static final String IMAGE_ENV = "imageEnv";

    public static final String IMAGE_ENV_KEY = "image_env";


    public static final String FACE_FLAG = "face_flag";
    public static final String FACE_JS = "face_js";
    public static final String FACE_EID = "face_eid";
    public static final String FACE_NATIVE = "face_native";

    /**
     * Each of these holds "1", the same value as CODE_ONE below. They are separate constants, so
     * changing one leaves the others as they are.
     */
    public static final String CODE_ONE_A = "1";
    public static final String CODE_ONE_B = "1";
    public static final String CODE_ONE_C = "1";
    public static final String CODE_ONE_D = "1";

    public static final String STATUS= "status";
    public static final String CLEAN_ID = "cleanId";

    public static final String SUCCESS = "suc";

    public static final String TITLE_STR = "titleStr";
    public static final String MSG_STR = "msgStr";

    public static final String CANCEL_STR = "cancelStr";
    public static final String CONFIRM_STR = "confirmStr";

    /**
     * SOURCE, PROCESS_ID and LOG_ID match field names of FaceApi.getPermission and commitFace.
     */
    public static final String SOURCE = "source";
    public static final String PROCESS_ID = "processId";
    public static final String LOG_ID = "logId";
    public static final String BEST = "best";
    public static final String KEY_TYPE = "keyType";
    public static final String URL = "url";

    public static final String RESULT_DETAIL = "resultDetail";

    /**
     * These four equal the field names of FaceApi.doDot and authorizeEid.
     */
    public static final String DATA = "data";
    public static final String AUTHORIZATION_TYPE = "authorizationType";
    public static final String CARRIER_SN = "carrierSn";
    public static final String OPERATION_TYPE = "operationType";

    /**
     * Each name spells its own value; for example, RESULT_CODE_204 is 204.
     */
    public static final int RESULT_CODE_200 = 200;
    public static final int RESULT_CODE_201 = 201;
    public static final int RESULT_CODE_202 = 202;
    public static final int RESULT_CODE_203 = 203;
    public static final int RESULT_CODE_204 = 204;
    public static final int RESULT_CODE_205 = 205;
    public static final int RESULT_CODE_206 = 206;
    public static final int RESULT_CODE_207 = 207;
    public static final int RESULT_CODE_208 = 208;
    public static final int RESULT_CODE_209 = 209;
    public static final int RESULT_CODE_210 = 210;
    /**
     * Six-digit codes in two ranges, one starting with 200 and one with 100. Values such as 200004
     * are not defined here.
     */
    public static final int RESULT_CODE_200001 = 200001;
    public static final int RESULT_CODE_200002 = 200002;
    public static final int RESULT_CODE_200003 = 200003;
    public static final int RESULT_CODE_200006 = 200006;
    public static final int RESULT_CODE_200007 = 200007;
    public static final int RESULT_CODE_200009 = 200009;
    public static final int RESULT_CODE_100001 = 100001;
    public static final int RESULT_CODE_100002 = 100002;
    public static final int RESULT_CODE_100003 = 100003;
    public static final int RESULT_CODE_100006 = 100006;
    public static final int RESULT_CODE_100014 = 100014;
    public static final int RESULT_CODE_100015 = 100015;
    public static final int RESULT_CODE_100016 = 100016;
    public static final int RESULT_CODE_100017 = 100017;
    public static final int RESULT_CODE_100018 = 100018;


    public static final String ERR_CODE = "errCode";
    public static final String ERR_DESC = "errDesc";


    /**
     * These codes are strings, not ints, so compare them with equals; "1" never equals the int 1.
     */
    public static final String CODE_ZERO = "0";
    public static final String CODE_ONE = "1";
    public static final String CODE_TWO = "2";
    public static final String CODE_FOUR = "4";
    public static final String CODE_FIVE = "5";

    /**
     * CARD_NO, REAL_NAME and PASS name values that FaceSession also holds. PASS also equals the
     * pass form field of commitFace and bindIdentity.
     */
    public static final String CARD_TYPE = "cardType";
    public static final String CARD_NO = "cardNo";
    public static final String REAL_NAME = "realName";
    public static final String PASS = "pass";
    public static final String IMAGE = "image";
    public static final String AES = "AES";
    public static final String FACE_DETAIL = "faceDetail";
    public static final String LIVE_A = "LiveA";
    public static final String LIVE_V = "LiveV";
    public static final String VIDEO_ENCODER = "videoEncoder";

    /**
     * LIVE_IMAGE, DATA_SOURCE and SIGN equal FaceApi form field names. IMAGE_BEST is the
     * snake-case key image_best, which is distinct from BEST.
     */
    public static final String IS_XIAOMI_MOBILE = "isXiaomiMobile";
    public static final String XIAOMI_CARRIER_SN = "xiaomiCarrierSn";
    public static final String LIVE_IMAGE = "liveImage";
    public static final String DATA_SOURCE = "dataSource";
    public static final String SIGN = "sign";
    public static final String IMAGE_BEST = "image_best";
    /**
     * The key string is chosen by BaseConfig.IS_STAGING when the class initializes. Because the
     * field is static final, later changes to that flag do not change it.
     */
    public static final String RSA_KEY_PRIMARY = BaseConfig.IS_STAGING ?
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDWwRHPVDCD81vulmut/+ME1+ZUMf9sf2S1jYmtTsOPP+cmYXFL7DCwWh59WOhVcHBsgcm6IYIJB8yCWP9T6mbeitKRLq8UiCctp+aCLNW6Q1/DdD0mzw0JDtZsAWZ8cfze7K/gV7OmnB9fA4iA4Wix6K4I68pwvafm3AyS12TSwIDAQAB" :
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVyfDqwoNh9Vg2iyDIlItO17WuZIGyRdvlqt7dtJENVYwUetK8rkGEbvGfO5AHA8/bPPoRVCVm4d0Rra9rd5zjIWp804uBmJM0lLy38Aw1k04aKdDO79B7Po2l1K2LhYwMs1xGe5lG2kUK1JHnB2hTrzuNxfVZ0IBwZypwzHNkPwIDAQAB";
    /**
     * Uses the same staging switch as RSA_KEY_PRIMARY, with a second, longer string for each
     * environment.
     */
    public static final String RSA_KEY_SECONDARY = BaseConfig.IS_STAGING ?
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4RFor/VgTktaF/OTVCfRhbthsk1F81RQRXsX5RZdyWlZMJy7aqwv+NuqxpG9bMFe/LE/yiyEdxqWJJ1BQAD8lzmOSKEV/rx6pJ7a2dAFV01rGsDXdSz8C/bVNqu/JwUGBY+nlgwpb8dYZDw5SRhXL3ZBO1/VD5wlmd+8/7eZXnEI1vC7LvtMhSR1oU+FAU0JVkIg6kxDfruwe8eewZW5cyqHJLKyE+9yB1xLKYHjfkgREv1r/1KM4cXrnMI30GDe00qnrhQqoJbRTDrV1aL4VORni/rXRW0WSk7RwCxHa96qOwKpPIH4reShc0H5cpulrqmuMtAmg7xaYsEIqyy4HwIDAQAB" :
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA7rzuD+i3nVoeEez4aGUh2S4P9FQ67B4OVNjQWgmFMBRYDzBsCP2FxxRnNMGmtPlmJKAP6G3I2YikCu22/ke229cy2cHAaQXVpAFETp27AwZF6oiWDS+edV8RAgWaqwbLLXSw2gNJ7yc6pPsRDOCSFimFFmqFoamJ5TXrRAfqpV1UYZq3u8Hu//2dgpnjr72SHoVZRdFrc0HDya/ZIBL1xx8HHNXU/rTB6Hnqx0W8Sq5Dr8PlnX55UyQVMBqDS3dLIWaQjKLoamu6NhmTyH71wYV758jPQog+5xDRkLjY9ls71RTL62s58/p/DM/W2t3rTwlOscNkKxt5u24bMeaD7wIDAQAB";

    /**
     * TIME_STAMP, PARTNER_ID and DATA_SOURCE_LIST equal parameter names of FaceApi.getPermission
     * and getRoute.
     */
    public static final String ENV = "env";
    public static final String TIME_STAMP = "timeStamp";
    public static final String PARTNER_ID = "partnerId";
    public static final String DATA_SOURCE_LIST = "dataSourceList";




    /**
     * Each path repeats the string in the matching FaceApi annotation. Retrofit reads only the
     * annotation, so editing a path here alone changes no request.
     */
    public static final String PATH_BIND_IDENTITY = "/eid/bindIdentitySDK";
    public static final String PATH_DOT = "/eid/dotSDK";
    public static final String PATH_GET_PERMISSION = "/face/getPermissionSDK";
    public static final String PATH_GET_ROUTE = "/face/getRouteSDK";
    public static final String PATH_COMMIT = "/face/commitSDK";
    public static final String PATH_AUTHORIZATION = "/eid/authorizationSDK";


    /**
     * The private constructor stops instantiation; every member is static.
     */
    private FaceConstants() {

    }


}
