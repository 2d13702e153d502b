/*
 * Runs an in-app soft keyboard for EditText fields in place of the system input method. builder
 * creates an instance that, for an Activity context, sets resize and hidden soft-input modes,
 * forces portrait and listens for global layout changes. bindingKeyboard resolves a keypad type to
 * a layout XML id and picks a header, then attaches focus and click handlers to the field; gaining
 * focus loads the layout into the shared KeyboardService, installs a key listener and shows the
 * keyboard, and losing focus schedules a delayed close. Each key press passes an optional
 * interceptor, then either switches layouts or edits the field's text at the cursor, and finally
 * reaches the results listener. An optional external header strip above the keyboard toggles to
 * the system keyboard, and onGlobalLayout resizes the keyboard parent when the system keyboard
 * height changes.
 */
package com.android.thinkive.framework.keyboard2;

import com.android.jalvirex.framework.keyboard2.Key;
import com.android.jalvirex.framework.keyboard2.KeyBoardOptions;
import com.android.jalvirex.framework.keyboard2.KeyboSwitchSet;
import com.android.jalvirex.framework.keyboard2.KeyboardService;
import com.android.jalvirex.framework.keyboard2.OnClickKeyListener;
import com.android.jalvirex.framework.keyboard2.OnFocusChangeListener;
import com.android.jalvirex.framework.keyboard2.OnKeyCodeInterceptor;
import com.android.jalvirex.framework.keyboard2.OnKeyboardResultsListener;
import com.android.jalvirex.framework.keyboard2.OnShowStateChangeListener;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.KeyboardConfigBean;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.keyboard.KeyboardTools;
import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;
import com.android.thinkive.framework.keyboard2.header.ComKeyboardHeader;
import com.android.thinkive.framework.keyboard2.header.ExternalHeaderView;
import com.android.thinkive.framework.keyboard2.header.IOSKeyboardHeader;
import com.android.thinkive.framework.keyboard2.header.WarnKeyboardHeader;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a global layout listener so it can resize the keyboard parent whenever the system
 * keyboard appears or disappears while an external header is shown.
 */
public class TkKeyboardManager implements ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * Keypad type values accepted by bindingKeyboard; getKeyboardXml maps each value with its own
     * case to a built-in layout XML, and any other value is looked up in the keyboard config.
     */
    public static final short KEYBOARD_TYPE_ENGLISH = 1;        //内置英文全键盘
    public static final short KEYBOARD_TYPE_STOCK = 2;          //内置股票全键盘
    public static final short KEYBOARD_TYPE_DIGITAL = 3;        //内置数字短键盘
    public static final short KEYBOARD_TYPE_RANDOM_DIGITAL = 4; //内置数字短键盘(随机)
    public static final short KEYBOARD_TYPE_RANDOM_COMMON = 5;  //内置普通全键盘(随机)
    public static final short KEYBOARD_TYPE_MERCHANDISE = 6;    //内置大宗产品键盘
    public static final short KEYBOARD_TYPE_COMMON = 7;         //内置普通全键盘
    public static final short KEYBOARD_TYPE_THIRD_BOARD = 8;   // 内置三板键盘
    public static final short KEYBOARD_TYPE_IOS_DIGITAL = 10;    //IOS风格内置数字短键盘
    public static final short KEYBOARD_TYPE_IOS_DIGITAL_RANDOM = 11;    //IOS风格内置数字短键盘(随机)
    public static final short KEYBOARD_TYPE_IOS_ALPHABET = 12;          //IOS风格内置英文全键盘
    public static final short KEYBOARD_TYPE_IOS_SIGN_DIGITAL = 13;      //IOS风格内置符号加数字全键盘
    public static final short KEYBOARD_TYPE_IOS_SIGN = 14;              //IOS风格内置符号全键盘

    /**
     * Futures and market keypads; the three layouts these map to get a ComKeyboardHeader whose
     * tabs switch among them.
     */
    public static final short KEYBOARD_TYPE_QH_ENGLISH = 40;            //期货专用英文键盘
    public static final short KEYBOARD_TYPE_QH_DIGITAL = 41;            //期货专用数字键盘
    public static final short KEYBOARD_TYPE_HQ_SIGN = 42;            //行情专用键盘


    /**
     * Types 20 to 26 have no case in getKeyboardXml, so their layout comes only from a keyboard
     * config entry keyed by the number, or the raw number is used when no entry exists.
     */
    public static final short KEYBOARD_TYPE_TF_DIGITAL_LOGIN = 20; //通用登录密码键盘
    public static final short KEYBOARD_TYPE_TF_STOCK = 21;//通用股票全键盘
    public static final short KEYBOARD_TYPE_TF_DIGITAL_PRICE = 22;//通用数字小数点段键盘
    public static final short KEYBOARD_TYPE_TF_DIGITAL_NUMBER = 23;//通用数字段键盘
    public static final short KEYBOARD_TYPE_TF_ALPHABET = 24;//通用字母段键盘
    public static final short KEYBOARD_TYPE_TF_SIGN_DIGITAL = 25;//通用符号数字键盘
    public static final short KEYBOARD_TYPE_TF_SIGN = 26;//通用符号键盘

    /**
     * Also has no case in getKeyboardXml and is resolved through the keyboard config like the
     * types above.
     */
    public static final short KEYBOARD_TYPE_THIRD_BOARD_688X = 30;//三板688系统股票键盘


    /**
     * External strip placed at child index 0 of the keyboard parent; it persists after its first
     * creation and is re-inserted on each showKeyboard that asks for it.
     */
    private ViewGroup externaHeaderView;
    /**
     * Height in pixels of the external strip, added to the keyboard height in onGlobalLayout.
     */
    private int externalHeight;

    private OnKeyboardSwitchListener mOnKeyboardSwitchListener;
    private OnKeyboardResultsListener mOnKeyboardResultsListener;
    private OnShowStateChangeListener mOnShowStateChangeListener;

    private OnFocusChangeListener onFocusChangeListener;

    private Context mContext;

    /**
     * Written true when the system keyboard is detected or forced on, and false when it is hidden
     * or the in-app keyboard takes over.
     */
    private boolean hasLoadSystemKeyboard;
    private KeyboardService keyBoardService;

    /**
     * While true, the focus handler neither loads the layout nor shows the keyboard for the field;
     * close and focus loss reset it.
     */
    private boolean hasForceGetFocus;   //当前的输入框是否执行过强制弹出

    /**
     * Clamped at zero on loss, so an unmatched loss cannot drive it negative and block later
     * closes.
     */
    private int hasFocusNum = 0; //当有输入框获取焦点则+1，当有输入框失去焦点则-1
    /**
     * Replaced on every focus loss so only the most recent 120 ms check can close the keyboard.
     */
    private Timer mTimer;   //校验当前是否还有输入框获取焦点

    private OnKeyCodeInterceptor mOnKeyCodeInterceptor;
    /**
     * Last options passed to showKeyboard, reused by the no-argument showKeyboard.
     */
    private KeyBoardOptions mCurrentOptions;

    /**
     * Label shown on the external strip while the system keyboard is up; tapping then returns to
     * the in-app keyboard.
     */
    public static final String TEXT_TRANS_VIEW_SYSTEM = "<股票输入";
    /**
     * Label shown while the in-app keyboard is up; tapping then opens the system keyboard.
     */
    public static final String TEXT_TRANS_VIEW_FRAMEWORK = "<中文输入";

    /**
     * Called from onGlobalLayout with whether the system keyboard is visible, the external strip
     * and its height, so the strip can be restyled for the current mode.
     */
    public interface OnKeyboardSwitchListener {
        void onSwitchShow(TkKeyboardManager keyboardManager,  boolean systemKeyboardShow, ViewGroup headerView, int headerHeight);
    }

    /**
     * Only an Activity context gets the window mode, orientation and layout listener setup; any
     * other context skips all of it.
     */
    private TkKeyboardManager(Context context) {
        mContext = context;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // Adjust-resize lets the window shrink for the system keyboard, and state-hidden keeps
            // the system keyboard from opening when the window first appears.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Each new instance adds another listener to the decor view, and the static map keeps
            // the latest instance per activity.
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            KeyboardManager.sOnGlobalLayoutListenerHashMap.put((Activity) mContext, this);
        }
    }

    /**
     * Returns a fresh instance on every call; nothing is cached.
     */
    public static TkKeyboardManager builder(Context context) {
        return new TkKeyboardManager(context);
    }

    /**
     * The service must be assigned before getConfigHeader, which reads its skin setting. The
     * resolved layout id is then fed to the five-argument overload as a keypad type, where
     * getKeyboardXml returns it unchanged unless it equals a type constant or is a key in the
     * keyboard config.
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, int keypadType) {
        int xmlRes = this.getKeyboardXml(keypadType);
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        this.bindingKeyboard(editText, xmlRes, getConfigHeader(xmlRes), null, null);
        return this;
    }

    /**
     * Same as the two-argument form, with the options passed through to control force-focus and
     * first-show behaviour.
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, int keypadType, KeyBoardOptions keyboardOptions) {
        int xmlRes = this.getKeyboardXml(keypadType);
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        this.bindingKeyboard(editText, xmlRes, getConfigHeader(xmlRes), null, keyboardOptions);
        return this;
    }

    /**
     * The caller supplies its own header and switch set; a null set falls back to
     * getConfigKeyboSwitchSet when the key listener is built.
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, int keypadType, BaseKeyHeader keyHeader, KeyboSwitchSet keyboSwitchSet, KeyBoardOptions options) {
        int xmlRes = this.getKeyboardXml(keypadType);
        return this.bindingKeyboard1(editText, xmlRes, keyHeader, keyboSwitchSet, options);
    }

    /**
     * With a field, all loading and showing waits for focus and click events; with a null field,
     * the layout is loaded and shown at once and key presses edit no text, though the results
     * listener still receives the labels.
     */
    private TkKeyboardManager bindingKeyboard1(final EditText editText, final int srcXmlId, final BaseKeyHeader keyHeader, final KeyboSwitchSet set, final KeyBoardOptions options) {
        // Stops the system keyboard from popping up when the field gains focus, so only the in-app
        // keyboard appears.
        this.setSystemKeyboardFocusEnable(editText, false);
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        if (keyHeader != null) {
            keyHeader.setKeyboardManager(this);
            keyHeader.setSrcEditText(editText);
        }
        if (editText != null) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus changes on a hidden field, or on one whose direct parent is hidden,
                    // are ignored entirely, including the counter and the external focus listener.
                    if (v.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    ViewGroup viewParent = (ViewGroup) v.getParent();
                    if (viewParent != null && viewParent.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    // With isForceGetFocus set, focus only records the flag and binds the field;
                    // the layout is not reloaded and the keyboard is not shown from here.
                    if (hasFocus) {
                        if (options != null && options.isForceGetFocus) {
                            hasForceGetFocus = true;
                        }
                        int configXmlId = srcXmlId;
                        // A ComKeyboardHeader's selected tab overrides the bound layout, so
                        // refocusing keeps the tab the user last picked; e.g. index 1 loads the
                        // futures digital layout even if the field was bound as English.
                        if (keyHeader != null && keyHeader instanceof ComKeyboardHeader) {
                            if (((ComKeyboardHeader) keyHeader).getCurrentIndex() == 0) {
                                configXmlId = R.xml.tk_framework_keyboard_type_qh_english;
                            } else if (((ComKeyboardHeader) keyHeader).getCurrentIndex() == 1) {
                                configXmlId = R.xml.tk_framework_type_qh_digital;
                            } else if (((ComKeyboardHeader) keyHeader).getCurrentIndex() == 2) {
                                configXmlId = R.xml.tk_framework_type_qh_sign;
                            }
                        }
                        // The current field must be set before the layout loads so the service
                        // edits the right field.
                        keyBoardService.setCurrentEditText(editText);
                        if (!hasForceGetFocus) {
                            keyBoardService.initLoadKeboard(keyHeader, configXmlId);
                        }
                        if (keyHeader != null) {
                            // The header may name extra fields; each is bound to keyboard focus
                            // through the header.
                            EditText[] editTexts = keyHeader.onBindingKeyboard();
                            if (editTexts != null) {
                                for (EditText et : editTexts) {
                                    keyHeader.bindingKeyboardFocus(et);
                                }
                            }
                        }
                        // Rebuilt on every focus gain so key events always target the field that
                        // currently holds focus.
                        keyBoardService.getContentView().setOnKeyClickListener(new OnKeyboardActionListener(editText, srcXmlId, set == null ? getConfigKeyboSwitchSet() : set));
                        // The hide button is optional in a header layout; when present it closes
                        // the keyboard.
                        View hideKbView = keyBoardService.getHeaderView().findViewById(R.id.tk_keyboard_hide_btn);
                        if (hideKbView != null) {
                            hideKbView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    close();
                                    // Reports the click to the analytics auto-track helper after
                                    // handling it.
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        }
                        if (!hasForceGetFocus) {
                            if (options != null) {
                                // With isFirstBindingShow false, the first focus only flips it to
                                // true and shows nothing, so e.g. a field focused automatically on
                                // screen entry stays without a keyboard until a later focus or a
                                // tap.
                                if (!options.isFirstBindingShow) {
                                    options.isFirstBindingShow = true;
                                } else {
                                    showKeyboard(options);
                                }
                            } else {
                                showKeyboard(null);
                            }
                        }
                        // Counted only after loading, so a focus loss that precedes this gain is
                        // already reflected in the counter.
                        hasFocusNum++;
                    } else {
                        if (options != null) {
                            // After any focus loss, the next focus gain on this field shows the
                            // keyboard.
                            options.isFirstBindingShow = true;
                            if (options.isForceGetFocus) {
                                hasForceGetFocus = false;
                            }
                        }
                        // E.g. focus moving between two bound fields drops the count from 1 to 0
                        // and raises it back to 1 before the 120 ms check runs, so the keyboard
                        // stays open.
                        hasFocusNum--;
                        if (hasFocusNum < 0) {
                            hasFocusNum = 0;
                        }
                        timerCheckFocusNumClose();
                    }
                    // Called for both gain and loss with the header, after all keyboard handling
                    // is done.
                    if (onFocusChangeListener != null) {
                        onFocusChangeListener.onFocusChange(v, hasFocus, keyHeader);
                    }
                }
            });
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Reset first so a tap re-evaluates the force option instead of keeping a
                    // stale flag.
                    hasForceGetFocus = false;
                    // Only an already focused field reacts; the first tap is handled by the focus
                    // handler, so this covers reopening after the keyboard was closed.
                    if (editText.hasFocus()) {
                        if (options != null && options.isForceGetFocus) {
                            hasForceGetFocus = true;
                        } else {
                            showKeyboard(options);
                        }
                        if (onFocusChangeListener != null) {
                            onFocusChangeListener.onFocusChange(v, true, keyHeader);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            // Same tab override as the focus path, applied once at binding time.
            int xml = srcXmlId;
            if (keyHeader != null && keyHeader instanceof ComKeyboardHeader) {
                if (((ComKeyboardHeader) keyHeader).getCurrentIndex() == 0) {
                    xml = R.xml.tk_framework_keyboard_type_qh_english;
                } else if (((ComKeyboardHeader) keyHeader).getCurrentIndex() == 1) {
                    xml = R.xml.tk_framework_type_qh_digital;
                } else if (((ComKeyboardHeader) keyHeader).getCurrentIndex() == 2) {
                    xml = R.xml.tk_framework_type_qh_sign;
                }
            }
            // A null current field tells the service there is no text to edit.
            keyBoardService.setCurrentEditText(null);
            keyBoardService.initLoadKeboard(keyHeader, xml);
            keyBoardService.getContentView().setOnKeyClickListener(new OnKeyboardActionListener(null, srcXmlId, set == null ? getConfigKeyboSwitchSet() : set));
            View hideKbView = keyBoardService.getHeaderView().findViewById(R.id.tk_keyboard_hide_btn);
            if (hideKbView != null) {
                hideKbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        close();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            showKeyboard(options);
            if (onFocusChangeListener != null) {
                // A new blank View stands in as the focus source because there is no field to
                // pass.
                onFocusChangeListener.onFocusChange(new View(mContext), true, keyHeader);
            }
        }
        return this;
    }

    // 通过反射关闭输入框获取焦点时弹出系统软键盘
    private void setSystemKeyboardFocusEnable(EditText editText, boolean enable) {
        try {
            // setShowSoftInputOnFocus is looked up at runtime; if the platform lacks it or the
            // call fails, the stack trace is printed and the field keeps its default behaviour.
            Method method = editText.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a focus loss and closes the keyboard only if no bound field regained focus within
     * 120 ms.
     */
    private void timerCheckFocusNumClose() {
        if (mTimer != null) {
            // Cancelling the previous timer drops its pending check, so only the latest loss
            // decides.
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so the close is posted to the UI thread through the
                // initializer because it changes view visibility.
                if (hasFocusNum == 0) {
                    JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            }
        }, 120);
    }

    /**
     * Default switching table used when a binding passes no set. Each entry pairs a group of
     * layouts and a key code with one or more target layouts; diyKeyboardSwitch queries it with
     * the bound layout, the current layout and the pressed code.
     */
    private KeyboSwitchSet getConfigKeyboSwitchSet() {
        KeyboSwitchSet keyboSwitchSet = KeyboSwitchSet.creat();
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_digital, R.xml.tk_framework_keyboard_type_ios_digital_random},
                -19, new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet});
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet, R.xml.tk_framework_keyboard_type_ios_sign}, -1,
                R.xml.tk_framework_keyboard_type_ios_sign_digital);
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet, R.xml.tk_framework_keyboard_type_ios_sign_digital, R.xml.tk_framework_keyboard_type_ios_sign}, -15,
                new int[]{R.xml.tk_framework_keyboard_type_ios_digital, R.xml.tk_framework_keyboard_type_ios_digital_random});
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital, R.xml.tk_framework_keyboard_type_ios_sign}, -7,
                R.xml.tk_framework_keyboard_type_ios_alphabet);
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital}, -17,
                R.xml.tk_framework_keyboard_type_ios_sign);
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_stock, R.xml.tk_framework_keyboard_type_random_common, R.xml.tk_framework_keyboard_type_common,R.xml.tk_framework_keyboard_type_third_board}, -7,
                R.xml.tk_framework_keyboard_type_english);
        keyboSwitchSet.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_english}, -1,
                R.xml.tk_framework_keyboard_type_stock,R.xml.tk_framework_keyboard_type_random_common, R.xml.tk_framework_keyboard_type_common,R.xml.tk_framework_keyboard_type_third_board);
        return keyboSwitchSet;
    }

    /**
     * Types without their own case reach the config lookup, which returns the type number itself
     * when the config has no usable entry, so an unknown type yields its raw number as the layout
     * id.
     */
    private int getKeyboardXml(int keypadType) {
        int xmlRes;
        switch (keypadType) {
            case KEYBOARD_TYPE_ENGLISH:      //内置英文全键盘
                xmlRes = R.xml.tk_framework_keyboard_type_english;
                break;
            case KEYBOARD_TYPE_STOCK:          //内置股票全键盘
                xmlRes = R.xml.tk_framework_keyboard_type_stock;
                break;
            case KEYBOARD_TYPE_DIGITAL:        //内置数字短键盘
                xmlRes = R.xml.tk_framework_keyboard_type_digital;
                break;
            case KEYBOARD_TYPE_RANDOM_DIGITAL: //内置数字短键盘(随机)
                xmlRes = R.xml.tk_framework_keyboard_type_random_digital;
                break;
            case KEYBOARD_TYPE_RANDOM_COMMON:  //内置普通全键盘(随机)
                xmlRes = R.xml.tk_framework_keyboard_type_random_common;
                break;
            case KEYBOARD_TYPE_MERCHANDISE:    //内置大宗产品键盘
                xmlRes = R.xml.tk_framework_keyboard_type_merchandise;
                break;
            case KEYBOARD_TYPE_COMMON:         //内置普通全键盘
                xmlRes = R.xml.tk_framework_keyboard_type_common;
                break;
            case KEYBOARD_TYPE_THIRD_BOARD:    // 内置三板键盘
                xmlRes = R.xml.tk_framework_keyboard_type_third_board;
                break;
            case KEYBOARD_TYPE_IOS_DIGITAL:     // IOS风格内置数字短键盘
                xmlRes = R.xml.tk_framework_keyboard_type_ios_digital;
                break;
            case KEYBOARD_TYPE_IOS_DIGITAL_RANDOM: //IOS风格内置数字短键盘(随机)
                xmlRes = R.xml.tk_framework_keyboard_type_ios_digital_random;
                break;
            case KEYBOARD_TYPE_IOS_ALPHABET:      //IOS风格内置英文全键盘
                xmlRes = R.xml.tk_framework_keyboard_type_ios_alphabet;
                break;
            case KEYBOARD_TYPE_IOS_SIGN_DIGITAL:   // IOS风格内置符号加数字全键盘
                xmlRes = R.xml.tk_framework_keyboard_type_ios_sign_digital;
                break;
            case KEYBOARD_TYPE_IOS_SIGN:   // IOS风格内置符号全键盘
                xmlRes = R.xml.tk_framework_keyboard_type_ios_sign;
                break;
            case KEYBOARD_TYPE_QH_ENGLISH:       //期货专用英文键盘
                xmlRes = R.xml.tk_framework_keyboard_type_qh_english;
                break;
            case KEYBOARD_TYPE_QH_DIGITAL:       //期货专用数字键盘
                xmlRes = R.xml.tk_framework_type_qh_digital;
                break;
            case KEYBOARD_TYPE_HQ_SIGN:           //行情专用键盘
                xmlRes = R.xml.tk_framework_type_qh_sign;
                break;
            default:
                xmlRes = this.getConfigKeyboardTypeResId(keypadType + "", keypadType);
                break;
        }
        return xmlRes;
    }

    /**
     * Returns null when the layout needs no header. Reads the service's skin flag, so
     * keyBoardService must already be set.
     */
    private BaseKeyHeader getConfigHeader(int xmlRes) {
        BaseKeyHeader keyHeader = null;
        // Preselects the tab matching the layout so the header opens on the right one, and tab
        // clicks switch between the three layouts.
        if (xmlRes == R.xml.tk_framework_type_qh_sign || xmlRes == R.xml.tk_framework_type_qh_digital || xmlRes == R.xml.tk_framework_keyboard_type_qh_english) {
            ComKeyboardHeader header = new ComKeyboardHeader(mContext);
            keyHeader = header;
            header.setBlackSkinEnable(keyBoardService.isBlackSkin());
            if (xmlRes == R.xml.tk_framework_keyboard_type_qh_english) {
                header.clickItem(0);
            } else if (xmlRes == R.xml.tk_framework_type_qh_digital) {
                header.clickItem(1);
            } else if (xmlRes == R.xml.tk_framework_type_qh_sign) {
                header.clickItem(2);
            }
            header.setOnClickListener(new ComKeyboardHeader.OnClickListener() {
                @Override
                public void onClick(int index) {
                    switch (index) {
                        case 0:
                            switchKeyboard(R.xml.tk_framework_keyboard_type_qh_english);
                            break;
                        case 1:
                            switchKeyboard(R.xml.tk_framework_type_qh_digital);
                            break;
                        case 2:
                            switchKeyboard(R.xml.tk_framework_type_qh_sign);
                            break;
                    }
                }
            });
        } else if (xmlRes == R.xml.tk_framework_keyboard_warn_set) {
            // The warning layout gets its own header styled to the current skin.
            keyHeader = new WarnKeyboardHeader(mContext);
            ((WarnKeyboardHeader) keyHeader).setBlackSkinEnable(keyBoardService.isBlackSkin());
        } else if (xmlRes == R.xml.tk_framework_keyboard_type_ios_alphabet || xmlRes == R.xml.tk_framework_keyboard_type_ios_digital
                || xmlRes == R.xml.tk_framework_keyboard_type_ios_digital_random || xmlRes == R.xml.tk_framework_keyboard_type_ios_sign
                || xmlRes == R.xml.tk_framework_keyboard_type_ios_sign_digital) {
            // An iOS-style header is created only when a configured icon or the title string is
            // non-empty; with both empty these layouts get no header.
            String iosTitle = mContext.getResources().getString(R.string.tk_ios_keyboard_title);
            if (!TextUtils.isEmpty(KeyboardManager.getConfig_iOSKeyboardIcon()) || !TextUtils.isEmpty(iosTitle)) {
                keyHeader = new IOSKeyboardHeader(mContext);
            }
        }
        return keyHeader;
    }

    /**
     * The key is the type number as decimal text, e.g. type 21 looks up "21"; only a config entry
     * with a positive XML id replaces the default, and any exception during lookup leaves the type
     * number as the result.
     */
    private int getConfigKeyboardTypeResId(String key, int keypadType) {
        int resId = keypadType;
        try {
            if (KeyboardService.getKeyboardService(mContext).getKeyboardConfig().containsKey(key + "")) {
                KeyboardConfigBean keyboardConfigBean = KeyboardService.getKeyboardService(mContext).getKeyboardConfig().get(key + "");
                if (keyboardConfigBean != null && keyboardConfigBean.getXmlId() > 0) {
                    resId = keyboardConfigBean.getXmlId();
                }
            }
        } catch (Exception e) {

        }
        return resId;
    }

    /**
     * Headers read the skin flag when created during binding, so this must run before
     * bindingKeyboard for the headers to pick it up.
     */
    public TkKeyboardManager initBlackSkinEnable(boolean blackSkinEnble) {
        KeyboardService.getKeyboardService(mContext).initBlackSkinEnable(blackSkinEnble);
        return this;
    }

    public TkKeyboardManager setOnKeyboardResultsListener(OnKeyboardResultsListener onKeyboardResultsListener) {
        this.mOnKeyboardResultsListener = onKeyboardResultsListener;
        return this;
    }

    public TkKeyboardManager setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
        return this;
    }

    /**
     * Holds the bound field, which may be null, and the layout id it was bound with, so switch
     * rules can depend on the original layout as well as the current one.
     */
    private class OnKeyboardActionListener implements OnClickKeyListener {

        private EditText editText;
        private int keySrcXmlId;
        private KeyboSwitchSet keyboSwitchSet;

        public OnKeyboardActionListener(EditText editText, int keySrcXmlId, KeyboSwitchSet keyboSwitchSet) {
            this.editText = editText;
            this.keySrcXmlId = keySrcXmlId;
            this.keyboSwitchSet = keyboSwitchSet;
        }

        @Override
        public void onKeyEvent(Key key, int nowXmlId, int code) {
            // A cursor of -1 marks the no-field case; it blocks text insertion later in
            // keyEventHandler.
            String results = "";
            Editable editable = null;
            int cursorStart = -1;
            int cursorEnd = -1;

            if (editText != null) {
                editable = editText.getText();
                cursorStart = editText.getSelectionStart();
                cursorEnd = editText.getSelectionEnd();
            }
            // An interceptor returning true consumes the key completely; neither switching,
            // editing nor the results listener runs.
            if (mOnKeyCodeInterceptor != null && mOnKeyCodeInterceptor.onKeyInterceptor(nowXmlId, code, editable, cursorStart, cursorEnd)) {
                return;
            }
            // A key that names a target layout only switches, so results stays empty for it.
            if (key.switchToXmlId > 0) {
                switchKeyboard(key.switchToXmlId);
            } else {
                results = keyEventHandler(nowXmlId, code, editable, cursorStart, cursorEnd);
            }
            // Called for every key that was not intercepted, including switch and control keys,
            // with the label that was inserted or an empty string.
            if (mOnKeyboardResultsListener != null) {
                mOnKeyboardResultsListener.onKeyboardResults(code, results);
            }
        }

        /**
         * Maps a key code to a label, or performs a control action and returns an empty label; a
         * non-empty label is then inserted at the selection start without replacing any selected
         * text.
         */
        private String keyEventHandler(int nowXmlId, int code, Editable editable, int cursorStart, int cursorEnd) {
            String keyLabel;
            switch (code) {
                // Codes -3 and -4 both close the keyboard.
                case -3: {
                    close();
                    keyLabel = "";
                    break;
                }
                case -4: {
                    close();
                    keyLabel = "";
                    break;
                }
                // Deletes one character before the selection start, e.g. "123" with the cursor at
                // 3 becomes "12"; at position 0 nothing changes.
                case -5: {
                    if (editable != null && editable.length() > 0 && cursorStart > 0) {
                        editable.delete(cursorStart - 1, cursorStart);
                    }
                    keyLabel = "";
                    break;
                }
                // Clears the whole field.
                case -2: {
                    if (editable != null) {
                        editable.clear();
                    }
                    keyLabel = "";
                    break;
                }
                // -8 moves the cursor one step left and -9 one step right; both stop at the text
                // bounds.
                case -8: {
                    if (editText != null && cursorStart > 0) {
                        editText.setSelection(cursorStart - 1);
                    }
                    keyLabel = "";
                    break;
                }
                case -9: {
                    if (editText != null && editable != null && cursorStart < editable.length()) {
                        editText.setSelection(cursorStart + 1);
                    }
                    keyLabel = "";
                    break;
                }
                // Delegates to the service and inserts nothing.
                case -6:{
                    keyBoardService.switchKeyDxXie();
                    keyLabel = "";
                    break;
                }
                // Like -17, -1, -15 and -19, asks the switch table for a target layout and does
                // nothing if none is found.
                case -7: {
                    diyKeyboardSwitch(keySrcXmlId, nowXmlId, code);
                    keyLabel = "";
                    break;
                }
                // These codes insert fixed digit strings, e.g. -21 inserts "600" at the cursor.
                case -21:{ //沪A
                    keyLabel = "600";
                    break;
                }
                case -22:{
                    keyLabel = "601";
                    break;
                }
                case -23: {
                    keyLabel = "000";
                    break;
                }
                case -24: {
                    keyLabel = "002";
                    break;
                }
                case -25:{ //创业
                    keyLabel = "300";
                    break;
                }
                case -27:{  //两个零
                    keyLabel = "00";
                    break;
                }
                case -17:
                case -1:
                case -15:
                case -19:
                    diyKeyboardSwitch(keySrcXmlId, nowXmlId, code);
                    keyLabel = "";
                    break;
                // These codes return their own number as text, which is inserted like any other
                // label.
                case -13:
                    keyLabel = "-13";
                    break;
                case -12:
                    keyLabel = "-12";
                    break;
                case -11:
                    keyLabel = "-11";
                    break;
                case -14:
                    keyLabel = "-14";
                    break;
                case -26: {
                    keyLabel = ".";
                    break;
                }
                // Produces no label, so nothing is inserted.
                case -10000: {
                    keyLabel = "";
                    break;
                }
                // Any other code is taken as a character code, e.g. 65 inserts "A".
                default: {
                    keyLabel = Character.toString((char) code);
                }
            }
            // Skipped with no field, where cursorStart stays -1, and when the label is empty.
            if (!TextUtils.isEmpty(keyLabel) && editable != null && cursorStart >= 0) {
                editable.insert(cursorStart,  keyLabel);
            }
            return keyLabel;
        }

        private boolean diyKeyboardSwitch(int keySrcXmlId, int nowXmlId, int code) {
            // Returns true only when the set yields a positive layout id and the switch happens; a
            // null set or no match leaves the layout unchanged.
            if (keyboSwitchSet != null) {
                int switchToXlmId = keyboSwitchSet.getSwitchToXmlId(keySrcXmlId, nowXmlId, code);
                if (switchToXlmId > 0) {
                    switchKeyboard(switchToXlmId);
                    return true;
                }
            }
            return false;
        }
    }

    public void close() {
        try {
            // Hides the shared keyboard root rather than detaching it, so showKeyboard can make it
            // visible again; any exception is swallowed.
            KeyboardService.getKeyboardService(mContext).getKeyboardRoot().setVisibility(View.GONE);
            KeyboardService.hasShowUserKeyBoard = false;
            // Clears the force flag so the next focus gain loads and shows the keyboard normally.
            if(hasForceGetFocus) {
                hasForceGetFocus = false;
            }
            // Reports the hidden state with the current parent and height, before the exception
            // guard ends.
            if (mOnShowStateChangeListener != null) {
                mOnShowStateChangeListener.onShowStateChanged(keyBoardService.getKeyboardParent(),
                        keyBoardService.getKeyboardHeight(), false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Switches the shared service's layout, so it affects whichever field is currently bound.
     */
    public void switchKeyboard(int keyXmlId) {
        KeyboardService.getKeyboardService(mContext).switchKeyboard(keyXmlId);
    }

    /**
     * Reuses the last options, e.g. when the external strip switches back from the system
     * keyboard.
     */
    public void showKeyboard() {
        this.showKeyboard(mCurrentOptions);
    }

    /**
     * Stores the options, hides the system keyboard and makes the in-app keyboard visible on top
     * of the current activity's content, then adds or removes the external strip and notifies the
     * show-state listener.
     */
    public void showKeyboard(KeyBoardOptions keyboardOptions) {
        mCurrentOptions = keyboardOptions;
        closeSystemKeyBoard();
        KeyboardService.hasShowUserKeyBoard = true;
        keyBoardService = KeyboardService.getKeyboardService(mContext);
        keyBoardService.getKeyboardRoot().setVisibility(View.VISIBLE);
        keyBoardService.getHeaderView().setVisibility(View.VISIBLE);
        keyBoardService.getContentView().setVisibility(View.VISIBLE);

        // Uses the current activity rather than the builder context, so the keyboard follows
        // whichever activity is in front.
        ViewGroup contentView = (ViewGroup) JalvirexInitializer.getInstance().getCurActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup keyboardRoot =  (ViewGroup)keyBoardService.getKeyboardRoot().getParent();
        // Detaching from any old parent first avoids the exception Android throws when adding a
        // view that already has a parent; re-adding puts the root last, above the other content.
        if(keyboardRoot != null) {
            keyboardRoot.removeView(keyBoardService.getKeyboardRoot());
        }
        contentView.removeView(keyBoardService.getKeyboardRoot());
        contentView.addView(keyBoardService.getKeyboardRoot());
        // The external strip is removed before re-insertion so it never ends up with two parents
        // or appears twice at index 0.
        if(keyboardOptions != null && keyboardOptions.hasTopSwitchSysKeyboard) {
            removeExternalHeaderView();
            // Created once with a 45 dp height and a listener that restyles it per mode; later
            // calls reuse the same view.
            if(externaHeaderView == null) {
                creatExternalHeaderView(new ExternalHeaderView(mContext), (int)ScreenUtil.dpToPx(mContext, 45), new OnKeyboardSwitchListener() {
                    @Override
                    public void onSwitchShow(final TkKeyboardManager keyboardManager, boolean systemKeyboardShow, ViewGroup headerView, int headerHeight) {
                       // With the system keyboard showing, a tap on the strip returns to the
                       // in-app keyboard; otherwise a tap opens the system keyboard. The first
                       // child is assumed to be a TextView.
                       if(systemKeyboardShow) {
                           headerView.setOnClickListener(new View.OnClickListener() {
                               @Override
                               @SensorsDataInstrumented
                               public void onClick(View v) {
                                   keyboardManager.showKeyboard();
                                   SensorsDataAutoTrackHelper.trackViewOnClick(v);
                               }
                           });
                           headerView.setBackgroundColor(0xff666666);
                           TextView textView = (TextView) headerView.getChildAt(0);
                           textView.setTextColor(0xffffffff);
                           textView.setText(TEXT_TRANS_VIEW_SYSTEM);
                       } else {
                           headerView.setOnClickListener(new View.OnClickListener() {
                               @Override
                               @SensorsDataInstrumented
                               public void onClick(View v) {
                                   keyboardManager.showSystemKeyboard();
                                   SensorsDataAutoTrackHelper.trackViewOnClick(v);
                               }
                           });
                           headerView.setBackgroundColor(0xffffffff);
                           TextView textView = (TextView) headerView.getChildAt(0);
                           textView.setTextColor(0xff000000);
                           textView.setText(TEXT_TRANS_VIEW_FRAMEWORK);
                       }
                    }
                });
            }
            if(externaHeaderView != null) {
                keyBoardService.getKeyboardParent().addView(externaHeaderView, 0);
            }
        } else {
            removeExternalHeaderView();
        }
        // Posted with a 20 ms delay on the UI thread; failures inside the listener are swallowed.
        if (mOnShowStateChangeListener != null) {
            JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mOnShowStateChangeListener.onShowStateChanged(keyBoardService.getKeyboardParent(), keyBoardService.getKeyboardHeight(), true);
                    } catch (Exception e) {

                    }
                }
            }, 20);
        }
    }

    /**
     * 关闭系统软键盘
     */
    public void closeSystemKeyBoard() {
        // Needs a current activity for the window token; without one neither the keyboard nor the
        // flag is touched.
        Activity curActivity = JalvirexInitializer.getInstance().getCurActivity();
        if (curActivity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(curActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
            hasLoadSystemKeyboard = false;
        }
    }

    /**
     * 强行显示系统软键盘
     */
    public void showSystemKeyboard() {
        // Does nothing unless the service has a current field to receive input.
        if (KeyboardService.getKeyboardService(mContext).getCurrentEditText() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // SHOW_FORCED opens the system keyboard even though the field was set not to show
                // it on focus.
                inputMethodManager.showSoftInput(KeyboardService.getKeyboardService(mContext).getCurrentEditText(), InputMethodManager.SHOW_FORCED);
                // The flag is set 500 ms later, after the system keyboard has had time to appear.
                JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasLoadSystemKeyboard = true;
                    }
                }, 500);
            }
        }
    }

    public TkKeyboardManager creatExternalHeaderView(ViewGroup viewGroup, int viewHeight, OnKeyboardSwitchListener onKeyboardSwitchListener) {
        // The string tag is how the strip is later found and removed at index 0; a null view or
        // zero height returns null and leaves the previous strip, height and listener in place.
        if (viewGroup != null && viewHeight != 0) {
            viewGroup.setTag("externalHeaderView");
            externaHeaderView = viewGroup;
            externalHeight = viewHeight;
            setOnKeyboardSwitchListener(onKeyboardSwitchListener);
        } else {
            return null;
        }
        return this;
    }

    public int getExternalHeaderHeight() {
        return externalHeight;
    }

    private ViewGroup getCurrentExternalHeaderView() {
        if (keyBoardService != null && keyBoardService.getKeyboardParent() != null) {
            // Only child 0 is checked, which is where showKeyboard inserts the strip.
            ViewGroup viewGroup = (ViewGroup) keyBoardService.getKeyboardParent().getChildAt(0);
            if (viewGroup != null && (viewGroup.getTag() instanceof String) && "externalHeaderView".equals((String) viewGroup.getTag())) {
                return viewGroup;
            }
        }
        return null;
    }

    private void removeExternalHeaderView() {
        if (keyBoardService != null && keyBoardService.getKeyboardParent() != null) {
            View childView = keyBoardService.getKeyboardParent().getChildAt(0);
            // Removes child 0 only when it carries the strip tag, so the keyboard's own views are
            // never removed.
            if (childView != null && (childView.getTag() instanceof String) && "externalHeaderView".equals((String) childView.getTag())) {
                keyBoardService.getKeyboardParent().removeViewAt(0);
            }
        }
    }

    public void setOnKeyboardSwitchListener(OnKeyboardSwitchListener onKeyboardSwitchListener) {
        this.mOnKeyboardSwitchListener = onKeyboardSwitchListener;
    }

    public TkKeyboardManager setOnShowStateChangeListener(OnShowStateChangeListener onShowStateChangeListener) {
        this.mOnShowStateChangeListener = onShowStateChangeListener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        // A positive height means the system keyboard is currently visible.
        int h = KeyboardTools.getSystemKeyboardHeight(JalvirexInitializer.getInstance().getCurActivity());
        //有外置标题才进行重新调正
        if(getCurrentExternalHeaderView() != null) {

            // All resizing happens only while the external strip is attached to the keyboard
            // parent.
            if(keyBoardService != null && keyBoardService.getKeyboardParent() != null) {
                boolean isShowSysKeyboard = h > 0 ? true : false;
                // The parent holds the strip plus whichever keyboard is active, e.g. with the
                // system keyboard at 800 px and a 135 px strip the parent becomes 935 px. The
                // layout params are cast to RelativeLayout.LayoutParams, so the parent must sit
                // inside a RelativeLayout.
                int realHeight = !isShowSysKeyboard ? keyBoardService.getKeyboardHeight() : h;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)keyBoardService.getKeyboardParent().getLayoutParams();
                params.height = realHeight + externalHeight;
                keyBoardService.getKeyboardParent().setLayoutParams(params);
                // Lets the strip switch its colors, label and tap action to match the active
                // keyboard.
                if (mOnKeyboardSwitchListener != null) {
                    mOnKeyboardSwitchListener.onSwitchShow(TkKeyboardManager.this, isShowSysKeyboard, externaHeaderView, externalHeight);
                }
                // The system keyboard being up means the in-app keyboard no longer counts as
                // shown.
                if (isShowSysKeyboard) {
                    hasLoadSystemKeyboard = true;
                    //关闭展示状态
                    KeyboardService.hasShowUserKeyBoard = false;
                } else {
                    hasLoadSystemKeyboard = false;
                }
            }
        }
    }

    /**
     * The interceptor sees the current layout, the code, the editable text and selection before
     * any handling, and returns true to consume the key.
     */
    public TkKeyboardManager setOnKeyCodeInterceptor(OnKeyCodeInterceptor onKeyCodeInterceptor) {
        mOnKeyCodeInterceptor = onKeyCodeInterceptor;
        return this;
    }
}
