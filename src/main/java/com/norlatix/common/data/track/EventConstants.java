/*
 * Holds the string constants used as event names, parameter keys and parameter values by the
 * tracking code. EventTracker.trackEntryClick and trackEntryExpose read ENTRY_CLICK, ENTRY_ID_KEY,
 * ENTRY_TYPE, ENTRY_NEED_LOGIN, SCREEN_NAME and EXPOSE_COUNT from here, while EventTracker's other
 * methods write equal values as literals, so editing a constant does not change those events.
 * Several constants share one value, and receivers see only the value, not the constant that
 * supplied it.
 */
package com.norlatix.common.data.track;

public class EventConstants {
    public static final String APP_ENTRY = "AppEntry";
    public static final String COUNTER_ENTRY = "CounterEntry";
    public static final String INSTALLMENT_ENTRY = "InstallmentEntry";
    public static final String HYBRID_ENTRY = "HybridEntry";
    public static final String NORLATIX_ENTRY = "NorlatixEntry";
    public static final String INSTALLMENT_LIST = "InstallmentList";
    public static final String NORLATIX_INFO = "NorlatixInfo";

    /**
     * Same value as the event name that trackClick and trackViewClick use as a literal; PAGE_NAME
     * and ITEM_NAME below match trackClick's parameter keys.
     */
    public static final String CLICK = "click";
    public static final String BANK_CARD_CLICK_VIEW = "bank_card_click_view";
    public static final String BALANCE_CLICK_VIEW = "balance_click_view";
    public static final String TRAFFIC_CARD_CLICK_VIEW = "traffic_card_click_view";
    /**
     * Differs from BANK_CARD_CLICK_VIEW only by the missing underscore, so the two are separate
     * events on the receiving side.
     */
    public static final String BANKCARD_CLICK_VIEW = "bankcard_click_view";
    public static final String MIFARE_CARD_CLICK_VIEW = "mifare_card_click_view";
    public static final String SERVICE_SMART_CARD = "service_smart_card";
    public static final String WEALTH = "wealth";
    public static final String HELP_CENTER_CLICK_VIEW = "help_center_click_view";
    /**
     * The constant name has an underscore that the value lacks; search for "moresetting" when
     * tracing this event.
     */
    public static final String MORE_SETTING_CLICK_VIEW = "moresetting_click_view";
    public static final String GOODS = "goods";
    public static final String MORE_GOODS = "moreGoods";
    public static final String PUSH_ENTRY = "PushEntry";
    public static final String QR_ENTRY = "QrEntry";
    public static final String QR_WEB_ENTRY = "QrWebEntry";
    /**
     * Same "pageName" value as PAGE_NAME_ALT and as the key TrackingUtils uses for page start and
     * end events.
     */
    public static final String PAGE_NAME = "pageName";
    public static final String ITEM_NAME = "itemName";
    public static final String ACTION_BAR_AVATAR = "action_bar_avatar";
    public static final String ACTION_BAR_SCANNER_SERVER_ENTRY = "action_bar_scanner_server_entry";
    public static final String ACTION_BAR_SCANNER_DEFAULT_ENTRY = "action_bar_scanner_default_entry";
    /**
     * The two QR values contain "qrCode" in camel case, and keys are matched exactly, so the case
     * must be kept.
     */
    public static final String ACTION_BAR_QR_SERVER_ENTRY = "action_bar_qrCode_server_entry";
    public static final String ACTION_BAR_QR_DEFAULT_ENTRY = "action_bar_qrCode_default_entry";

    public static final String SPLASH_SKIP = "splash_skip";

    /**
     * trackViewClick sends the item id under this key and the item name under pageName.
     */
    public static final String VIEW_NAME = "viewName";
    public static final String PASSWORD_PAY_FINGER_SWITCH = "password_pay_finger_switch";
    public static final String PASSWORD_PAY_FREE_SWITCH = "password_pay_free_switch";
    /**
     * Numeric values kept as strings, so EventBuilder.put takes its String overload and json
     * receives text rather than a number.
     */
    public static final String VALUE_1 = "1";
    public static final String VALUE_2 = "2";
    public static final String VALUE_4 = "4";

    public static final String USCASHIER_PAGE = "UscashierPage";
    public static final String OPEN_SERVICE = "open_service";

    // 指纹开关
    public static final String COUNTER_PASSWORD_OPEN_FINGER = "现金收银台输入密码页_开启指纹";
    /**
     * Same text as INSTALLMENT_FINGER_GUIDE_SWITCH and TIED_CARD_FINGER_GUIDE_SWITCH, and
     * COUNTER_FINGER_SWITCH_BUTTON equals INSTALLMENT_FINGER_SWITCH_BUTTON, so events using these
     * cannot be told apart by this value alone.
     */
    public static final String COUNTER_FINGER_GUIDE_SWITCH = "指纹引导开关";
    public static final String COUNTER_FINGER_SWITCH_BUTTON = "开启指纹开关按钮";
    // 免密开关
    public static final String COUNTER_PASSWORD_OPEN_FREE_PASSWORD = "现金收银台输入密码页_开启免密";
    /**
     * Same text as TIED_CARD_FREE_PASSWORD_GUIDE_SWITCH.
     */
    public static final String COUNTER_FREE_PASSWORD_GUIDE_SWITCH = "免密引导开关";
    public static final String COUNTER_FREE_PASSWORD_SWITCH_BUTTON = "开启免密开关按钮";
    //分期下单
    public static final String INSTALLMENT_PASSWORD_OPEN_FINGER = "信用卡分期输入密码页_开启指纹";
    public static final String INSTALLMENT_FINGER_GUIDE_SWITCH = "指纹引导开关";
    public static final String INSTALLMENT_FINGER_SWITCH_BUTTON = "开启指纹开关按钮";
    // 绑卡流程
    public static final String TIED_CARD_OPEN_FINGER = "绑卡页面_开启指纹";
    public static final String TIED_CARD_FINGER_GUIDE_SWITCH = "指纹引导开关";
    public static final String TIED_CARD_FINGER_OPEN_BUTTON = "指纹开启按钮";

    public static final String TIED_CARD_OPEN_FREE_PASSWORD = "绑卡页面_开启免密";
    public static final String TIED_CARD_FREE_PASSWORD_GUIDE_SWITCH = "免密引导开关";
    public static final String TIED_CARD_FREE_PASSWORD_OPEN_BUTTON = "免密开启按钮";
    // 支付结果页
    public static final String RESULT_PAGE_FINGER_GUIDE_POPUP = "支付结果页_指纹_引导弹窗";
    /**
     * Shares its value with RESULT_PAGE_FREE_PASSWORD_POPUP, and the four close-button constants
     * of this group all hold one value.
     */
    public static final String RESULT_PAGE_FINGER_POPUP = "弹窗";
    public static final String RESULT_PAGE_FINGER_POPUP_CLOSE = "关闭按钮";
    public static final String RESULT_PAGE_FINGER_VERIFY = "支付结果页_指纹_指纹验证";
    public static final String RESULT_PAGE_FINGER_VERIFY_PAGE = "指纹_指纹验证页";
    public static final String RESULT_PAGE_FINGER_VERIFY_CLOSE = "关闭按钮";
    public static final String RESULT_PAGE_FREE_PASSWORD_GUIDE_POPUP = "支付结果页_免密_引导弹窗";
    public static final String RESULT_PAGE_FREE_PASSWORD_POPUP = "弹窗";
    public static final String RESULT_PAGE_FREE_PASSWORD_POPUP_CLOSE = "关闭按钮";
    public static final String RESULT_PAGE_FREE_PASSWORD_VERIFY = "支付结果页_免密_指纹验证";
    public static final String RESULT_PAGE_FREE_PASSWORD_VERIFY_PAGE = "免密_指纹验证页";
    public static final String RESULT_PAGE_FREE_PASSWORD_VERIFY_CLOSE = "关闭按钮";

    public static final String SETTING = "setting";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String RESULT = "result";
    public static final String RESULT_OK = "result_ok";
    public static final String RESULT_CANCEL = "result_cancel";
    public static final String RESULT_FAILED_KEY = "result_failed";
    public static final String TYPE = "type";
    public static final String SETTING_ITEM = "setting_item";
    public static final String TRADE_TYPE = "tradeType";
    public static final String PAY_TYPE = "payType";
    public static final String REASON = "reason";
    public static final String VALIDATE_TYPE = "validateType";
    public static final String RESULTPAGE_PAY_FINGER_POPUP = "resultpage_pay_finger_popup";
    public static final String RESULTPAGE_PAY_FINGER_VERIFICATION = "resultpage_pay_finger_verification";
    public static final String RESULTPAGE_PAY_FREEPASSWORD_POPUP = "resultpage_pay_freepassword_popup";
    public static final String RESULTPAGE_PAY_FREEPASSWORD_VERIFICATION = "resultpage_pay_freepassword_verification";

    public static final String INSTALLMENT_PASSWORD_PAY_FINGER_SWITCH = "installment_password_pay_finger_switch"; // 信用卡分期指纹引导开关
    /**
     * These two values start with a capital T, unlike INSTALLMENT_PASSWORD_PAY_FINGER_SWITCH; keep
     * the exact case.
     */
    public static final String TIED_CARD_PASSWORD_PAY_FINGER_SWITCH = "Tied_card_password_pay_finger_switch"; // 绑卡页面指纹引导开关
    public static final String TIED_CARD_PASSWORD_FREE_PASSWORD_SWITCH = "Tied_card_password_free_password_switch"; // 绑卡页面免密引导开关
    /**
     * trackEntryClick and trackEntryExpose send the entry id under this key, while
     * trackEntryPageEnter sends it under "entryId", the value of ENTRY_ID, so one entry appears
     * under two keys depending on the event.
     */
    public static final String ENTRY_ID_KEY = "entry_id";

    public static final String ENTRY_ID = "entryId"; // 入口ID
    /**
     * trackEntryClick and trackEntryExpose fill this with entry.mType.toString().
     */
    public static final String ENTRY_TYPE = "entry_type"; // 入口类型
    /**
     * trackEntryClick fills this from entry.mNeedLogin.
     */
    public static final String ENTRY_NEED_LOGIN = "entry_needLogin"; // 入口登录态

    // 入口曝光和点击
    public static final String ENTRY_EXPOSE_SPLASH = "entry_expose_splash";                 // 开屏入口
    /**
     * trackEntryExpose takes its event name from the caller, so any of these exposure values can
     * be passed there, whereas trackEntryClick always uses ENTRY_CLICK.
     */
    public static final String ENTRY_EXPOSE_AD_DIALOG = "entry_expose_ad_dialog";           // 弹窗入口
    public static final String ENTRY_EXPOSE_HOME_BANNER = "entry_expose_home_banner";       // Banner入口
    public static final String ENTRY_CLICK = "entry_click";                                 // 各种入口点击（聚合）
    /**
     * Sent through the int overload of EventBuilder.put, so json holds a number and params its
     * decimal text, such as "3".
     */
    public static final String EXPOSE_COUNT = "exposeCount";                                    // 曝光次数
    /**
     * Set only by trackEntryClick, from its screenName argument.
     */
    public static final String SCREEN_NAME = "screen_name";             //点击前的页面名称  参数：页面名称

    public static final String SMS_BILL_WORKER = "sms_bill_worker";
    public static final String RECEIVE_SMS = "receiveSms";
    /**
     * COUNTER_ALT holds the same "counter" value.
     */
    public static final String COUNTER = "counter";
    public static final String SMS_BILL_NEW_RECEIVE = "sms_bill_new_receive";//短信账单上报事件
    public static final String AUTO_SMS = "autoSms";//自动短信账单标志
    public static final String RECEIVE_RESULT_EMPTY = "receiveResultEmpty";//解析内容为空

    /**
     * ENTRY, PAGE_ENTER, ENTRY_RESULT and FROM match the literals in trackEntryPageEnter: event
     * "entry", the page name under "page_enter", and the boolean result sent as "true" or "false".
     */
    public static final String ENTRY = "entry";
    public static final String PAGE_ENTER = "page_enter";
    public static final String ENTRY_RESULT = "entryResult";
    public static final String PAGE_NAME_ALT = "pageName";

    public static final String VALIDATE_PASS = "validatePass";
    public static final String CHECK_PASS = "checkPass";
    public static final String DO_PAY = "doPay";
    public static final String COUNTER_NAVIGATE = "counterNavigate";

    public static final String COUNTER_RESULT = "counterResult";
    public static final String COUNTER_ALT = "counter";
    public static final String COUNTER_WRAPPER_RESULT = "counterWrapperResult";

    public static final String COUNTER_WRAPPER = "counterWrapper";

    public static final String DIALOG_PAGE = "dialogPage";

    public static final String FAST_SWITCH_PAY_TYPE = "fastSwitchPayType";

    public static final String H5_REQUEST = "H5Request";
    public static final String H5_REQUEST_SUCCESS = "H5RequestSuccess";
    public static final String H5_REQUEST_DESC = "H5RequestDesc";
    public static final String H5_FACE_V2 = "H5FaceV2";
    public static final String H5_FACE_V2_SUCCESS = "H5FaceV2Success";
    public static final String H5_FACE_V2_DESC = "H5FaceV2Desc";
    public static final String H5_PUSH = "H5Push";
    public static final String H5_PUSH_SUCCESS = "H5PushSuccess";
    public static final String H5_PUSH_DESC = "H5PushDesc";
}
