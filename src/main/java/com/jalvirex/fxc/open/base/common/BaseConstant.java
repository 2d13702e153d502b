/*
 * Shared keys and fixed values for the plugin: module names, Intent, option and config keys, and
 * skin names. It also holds the cache keys that TKOpenPluginConfig writes and reads, video message
 * prefixes and result codes, and the int codes for progress style, permission-denied handling and
 * ID upload mode.
 */
package com.jalvirex.fxc.open.base.common;

/**
 * module: 非易管理插件内关键字的Constant类
 */
public class BaseConstant {
    /**
     * 行情模块名
     */
    public static String YGT_MODEL_NAME = "ygt";

    /**
     * 开户模块名
     */
    public static String OPEN_MODEL_NAME = "open";

    public static String INTENT_TRANS_PARAMS = "intent_trans_params";    //Intent传值

    /**
     * 配置文件中虚拟机链接地址key
     */
    public static final String TARGET_URL = "url";

    /**
     * Fully qualified class name of the v4 account-opening activity, the target the deprecated
     * OPEN_MAIN_ACTIVITY note below sends new work to.
     */
    public static final String OPEN_MAIN_ACTIVITY_V4 = "com.jalvirex.account.v4.android.ui.OpenMainActivity";

    /**
     * 开户版本 临时使用。
     * 每个版本相关配置会存在差异
     * 路由相关,拍照，上传类的会存在差异
     * @deprecated 请勿用于开发，拓展新的版本请完全升级到 v4
     */
    @Deprecated
    public static final String OPEN_MAIN_ACTIVITY = "com.jalvirex.android.ui.OpenMainActivity";

    /**
     * 扩展接口传递参数key
     */
    public static final String EXTRA_OPEN_PLUGIN_OPTION = "open_plugin_option";

    public static final String EXTRA_MODULE_NAME = "moduleName";

    /**
     * Concatenates to the config key "FXC.CancelOnSslError", the same "FXC." form that
     * TKOpenPluginConfig reads from the system config.
     */
    public static final String CONFIG_CANCEL_ON_SSLERROR = "FXC" + "." + "CancelOnSslError";

    public static final String SKIN_NAME_DAY = "";
    /**
     * A skin name set through TKOpenPluginConfig.setSkin feeds getErrorViewDir: "night" gives
     * ".../errorview-night".
     */
    public static final String SKIN_NAME_NIGHT = "night";

    // 当前皮肤色调
    public static final String CACHE_KEY_SKIN_STATUSBAR_COLOR = "open_skin_statusbar_color";
    // 当前皮肤名
    public static final String CACHE_KEY_SKIN_NAME = "open_skin_name";


    /**
     * 默认的主题色
     */
    public static final String DEFAULT_THEME_COLOR = "#2F85FF";

    /**
     * Video message prefixes share the form "USR:", a code and a trailing colon; plain text uses
     * code 0, while toast and notice-dialog commands use 1002 and 1001.
     */
    public static final String VIDEO_TEXT_MSG = "USR:0:";
    public static final String VIDEO_CMD_MSG_TOAST = "USR:1002:";
    public static final String VIDEO_CMD_MSG_NOTICE_DIALOG = "USR:1001:";


    /**
     * Video result codes share the "app:" prefix followed by a five-digit code.
     */
    public static final String VIDEO_RES_USER_EXIT_ROOM = "app:10001";
    public static final String VIDEO_RES_USER_CON_FAIL = "app:10002";
    public static final String VIDEO_RES_STAFF_CON_FAIL = "app:10003";
    public static final String VIDEO_RES_STAFF_EXIT_ROOM = "app:10004";
    public static final String VIDEO_RES_VIDEO_ERROR= "app:10009";

    public static final String IS_TAKE = "IS_TAKE";
    public static final String IS_ALBUM = "IS_ALBUM";


    /**
     * Progress display style codes: 0 for full screen, 1 for a line along the top.
     */
    public static final int PROGRESS_STYLE_FUll_SCREEN = 0;
    public static final int PROGRESS_STYLE_TOP_LINE = 1;


    /**
     * 权限开关 Toast判断
     */
    public static final int PERMISSION_TYPE_TOAST = 0;
    /**
     * 权限开关 Dialog判断
     */
    public static final int PERMISSION_TYPE_DIALOG = 1;
    /**
     * 权限开关 Toast判断 后前往设置
     */
    public static final int PERMISSION_TYPE_TOAST_AND_SETTING = 2;
    /**
     * 权限开关 弹窗判断 后前往设置
     */
    public static final int PERMISSION_TYPE_DIALOG_AND_SETTING = 3;

    /**
     * 上传ID方式-H5
     */
    public static final int UPLOAD_ID_TYPE_H5 = 0;

    /**
     * 上传ID方式-Native
     */
    public static final int UPLOAD_ID_TYPE_NATIVE = 1;

    /**
     * Deprecated key that pairs by name with the UPLOAD_ID_TYPE_* codes above.
     */
    @Deprecated
    public static final String KEY_UPLOAD_ID_TYPE = "upload_id_type";

}
