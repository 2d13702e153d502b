/*
 * An EditText that takes input only from the in-app SipKeyboard. Focus and clicks open that
 * keyboard, the system soft keyboard is suppressed, and most hardware keys are consumed before the
 * IME sees them. initialize builds the keyboard and registers a SipEditor callback, which the
 * keyboard uses to push text changes and show and hide events back into the field. In encrypt mode
 * the keyboard keeps the real characters and the field holds only bullet masks. For that reason
 * the input count comes from the keyboard, and a delayed handler message masks the last visible
 * character again. Most public getters and setters forward to the keyboard or its config.
 */
package com.lorvatix.mobile.sipedit.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvatix.mobile.sipedit.DecimalKeyFilter;
import com.lorvatix.mobile.sipedit.DefaultKeyFilter;
import com.lorvatix.mobile.sipedit.EditUtils;
import com.lorvatix.mobile.sipedit.IdentityKeyFilter;
import com.lorvatix.mobile.sipedit.NumberKeyFilter;
import com.lorvatix.mobile.sipedit.SipDelegator;
import com.lorvatix.mobile.sipedit.TopBarController;
import com.lorvatix.mobile.sipkeyboard.CharRestriction;
import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;
import com.lorvatix.mobile.sipkeyboard.KeyboardType;
import com.lorvatix.mobile.sipkeyboard.SipEditor;
import com.lorvatix.mobile.sipkeyboard.SipKeyboard;
import com.lorvatix.mobile.sipkeyboard.SipOperationKey;
import com.lorvatix.mobile.sipkeyboard.StringPair;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardTopBarView;

import logging.FileLogger;
import logging.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SipEditText extends EditText {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SECRET = 1;
    @Deprecated
    public static final int LEGACY_MODE_NORMAL = MODE_NORMAL;
    @Deprecated
    public static final int LEGACY_MODE_SECRET = MODE_SECRET;
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_SECRET = 1;
    public static final int STYLE_ALT = 1;
    public static final int STYLE_EXTRA = 2;
    public static final String SDK_VERSION = "v7.6.3.1";

    /**
     * Bound to the main looper. It carries message 2, which masks the display again, and message
     * 1, which shows the cursor again. The keyboard callbacks cancel any pending message 2 before
     * they change the text, so a stale mask cannot overwrite newer input.
     */
    @NonNull
    protected Handler handler;
    @NonNull
    protected SipKeyboard keyboard;
    @NonNull
    private Context context;
    @NonNull
    private boolean secureMode;
    /**
     * Stays false until initialize has finished. getText checks it so that calls made before the
     * keyboard exists, including any made from the superclass constructor, skip the config lookup.
     */
    private volatile boolean initialized = false;
    @Nullable
    SipDelegator sipDelegate;
    @Nullable
    protected KeyInputValidator keyInputValidator;
    /**
     * setTopBar sets this to null. From then on the top-bar setters and the accessibility focus
     * clearing in the text callback do nothing.
     */
    TopBarController topBar;
    /**
     * getText returns this same buffer in the masking case, and each call clears and refills it. A
     * caller holding an earlier result will see it change.
     */
    private SpannableStringBuilder maskedText = new SpannableStringBuilder();
    //无障碍显示管理器
    final AccessibilityManager accessibilityManager;

    public SipEditText(Context context) {
        super(context);
        initialize(context);
        // Each constructor assigns the final accessibilityManager after initialize. The keyboard
        // callbacks read it only when they fire, which is after construction.
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public SipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public SipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * 该方法不执行任何操作, 不会注册监听器.
     *
     * @param watcher TextWatcher
     */
    @Override
    @Deprecated
    public void addTextChangedListener(TextWatcher watcher) {
    }

    /**
     * Clamps the requested position into the range 0 to the text length. For example, with 4
     * characters, 7 becomes 4 and -1 becomes 0. The length comes from getText, which may be the
     * masked copy, but that copy always has the same length as the real text, so placing the
     * selection on super.getText stays in range. If the selection still fails, it is only logged.
     */
    void setCursorPosition(int position) {
        int max = getText().length();
        int safePosition = Math.min(Math.max(position, 0), max);
        try {
            Selection.setSelection(super.getText(), safePosition);
        } catch (IndexOutOfBoundsException e) {
            Logger.debugf(SipEditText.class, "setSelection %d failed: %s", safePosition, e.getLocalizedMessage());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initialize(Context context) {
        // Points the Logger at the file logger for this context each time a field is constructed.
        Logger.setPrinter(FileLogger.getInstance(context));
        this.context = context;
        this.handler = new KeyboardMessageHandler(this, Looper.getMainLooper());
        this.secureMode = EditUtils.isSecureMode(context);
        // The keyboard must exist before the listener is attached and before createTopBar runs,
        // because both dereference it.
        this.createKeyboard();
        // The keyboard drives the field only through these callbacks. The field never reads
        // keystrokes itself.
        keyboard.setListener(new SipEditor() {
            @Override
            public void setText(String text) {
                // 取消尚未执行的掩码替换消息
                SipEditText.this.handler.removeMessages(2);
                if (topBar != null) {
                    View v = topBar.getFocusView();
                    // Accessibility focus on the top bar's focus view is cleared only when the
                    // system service and the keyboard config both have accessibility on. On API 16
                    // to 20 it is always cleared; from API 21 it is cleared only if that view
                    // currently holds accessibility focus.
                    if (EditUtils.isAccessibilityEnabled(accessibilityManager) && keyboard.getConfig().isAccessibilityOn() && v != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || v.isAccessibilityFocused())) {
                            v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                        }
                    }
                }
                // 加密模式
                if (keyboard.getConfig().isEncryptMode()) {
                    // 不显示最后输入字符
                    if (!keyboard.getConfig().isLastInputVisible()) {
                        // With the last input hidden, the new character's position is filled with
                        // a bullet. The count comes from the keyboard, so 3 characters give three
                        // bullets.
                        SipEditText.this.appendMask("•");
                        return;
                    }
                    // 显示最后输入字符, 1秒后替换为掩码
                    appendMask(text);
                    // The visible character is replaced by a bullet after 1000 ms. If another
                    // character arrives first, this pending message is removed at the top of the
                    // callback.
                    SipEditText.this.handler.sendMessageDelayed(
                            Message.obtain(SipEditText.this.handler, 2), 1000);
                    return;
                }
                // Plain mode appends the input to the current field text. For example, "12" plus
                // "3" becomes "123".
                String appendText = text;
                if (keyboard.getConfig().getKeyboardType() == KeyboardType.NUMBER_DECIMAL_KEYBOARD) {
                    // 当前只显示一个"0"且输入的不是".", 则用输入替换该"0"
                    if (getInputCount() == 1 && getText().toString().equals("0") && !appendText.equals(".")) {
                        // This is the branch where the decimal keyboard shows only "0". The "0" is
                        // replaced, so input "5" turns "0" into "5". Input "." takes the else
                        // branch and gives "0.".
                        appendText = String.format("%s", appendText);
                    } else {
                        appendText = String.format("%s%s", getText().toString(), appendText);
                    }
                } else {
                    appendText = String.format("%s%s", getText().toString(), appendText);
                }
                SipEditText.this.setText(appendText);
                // The cursor is moved to the end after every append, so input always goes at the
                // tail.
                setCursorPosition(getInputCount());
            }

            @Override
            public void hide() {
                // Forwarded to the delegate as onKeyboardDone, if a delegate is set.
                if (sipDelegate != null)
                    sipDelegate.onKeyboardDone(SipEditText.this);
            }

            @Override
            public boolean validate(String nextValue) {
                // 加密输入不需要进行输入验证
                if (keyboard.getConfig().isEncryptMode()) {
                    return true;
                }
                // In plain mode, the validator chosen by setSipKeyboardType decides. With no
                // validator, every input is accepted.
                return keyInputValidator == null ? true : keyInputValidator.validate(SipEditText.this, nextValue);
            }

            @Override
            public void clear() {
                // This callback removes FLAG_SECURE from the activity window and reports the
                // keyboard height to the delegate's onKeyboardHidden.
                clearSecureWindow();
                if (sipDelegate != null) {
                    sipDelegate.onKeyboardHidden(SipEditText.this, getKeyboardHeight());
                }
            }

            @Override
            public void deleteLast() {
                // This callback adds FLAG_SECURE to the activity window and reports the keyboard
                // height to the delegate's onKeyboardShown.
                setSecureWindow();
                if (sipDelegate != null) {
                    sipDelegate.onKeyboardShown(SipEditText.this, getKeyboardHeight());
                }
            }

            @Override
            public void show() {
                // This callback rebuilds the display after the keyboard's content shrinks, and
                // cancels any pending re-mask first.
                SipEditText.this.handler.removeMessages(2);
                // 加密模式
                if (keyboard.getConfig().isEncryptMode()) {
                    // In encrypt mode the whole display is redrawn as one bullet per character the
                    // keyboard still holds. For example, a count of 2 gives "••".
                    if (getInputCount() >= 0) {
                        String text = repeatString(getInputCount(), "•");
                        SipEditText.this.setText(text);
                    }
                } else {
                    if (getInputCount() > 0) {
                        String text = getText().toString();
                        // In plain mode the last character is dropped, so "123" becomes "12". The
                        // count comes from the field text here, so nothing happens when it is
                        // empty.
                        text = text.substring(0, getInputCount() - 1);
                        SipEditText.this.setText(text);
                    }
                }
                setCursorPosition(getInputCount());
            }

            @Override
            public void dismiss() {
                // Empties only the displayed text and leaves the keyboard's stored input alone;
                // the public clear() resets both.
                SipEditText.this.setText("");
            }

            @Override
            public int[] getKeyPositions() {
                // Returns the field's on-screen position and size as {x, y, width, height}.
                int[] location = new int[2];
                getLocationOnScreen(location);
                int[] positions = new int[4];
                positions[0] = location[0];
                positions[1] = location[1];
                positions[2] = getWidth();
                positions[3] = getHeight();
                return positions;
            }
        });

        // The top bar controller is attached to the keyboard, so this must run after
        // createKeyboard.
        this.createTopBar();
        setLongClickable(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the keyboard is already showing does nothing.
                if (isKeyboardShown()) {
                    return;
                }
                // 禁止弹出系统软键盘
                setInputType(InputType.TYPE_NULL);
                // 打开仿真软键盘
                openKeyboard();
                // 恢复输入类型
                setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
        setOnTouchListener(new InputModeTouchListener(this, (byte) 0));
        // Gaining focus opens the keyboard and losing focus hides it, so moving focus between
        // fields switches keyboards.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                }
            }
        });
        // Turns off the system soft keyboard on focus, as a second guard alongside the input-type
        // switch done on click.
        this.disableSoftInputOnFocus();
        // Set last, so getText starts reading the keyboard config only after the keyboard,
        // listener and top bar are all in place.
        initialized = true;

        // The accessibility delegate is attached only on API 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setAccessibilityDelegate(new SipAccessibilityDelegate(this));
        }
    }

    /**
     * Redraws the field as one bullet for each earlier character, followed by the given text. For
     * example, a count of 3 with "7" gives "••7". With a count of 0 or less, the field is left
     * unchanged.
     */
    private void appendMask(String text) {
        if (getInputCount() <= 0) {
            return;
        }
        text = String.format("%s%s", repeatString(getInputCount() - 1, "•"), text);
        setText(text);
        setCursorPosition(getInputCount());
    }

    /**
     * Returns an empty string when count is 0 or negative.
     */
    static String repeatString(int count, String repeat) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(repeat);
        }
        return builder.toString();
    }

    /**
     * 获取SDK版本号
     *
     * @return sdk版本
     */
    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * 禁止弹出系统软键盘
     */
    private void disableSoftInputOnFocus() {
        // The direct call is available from API 21. Older versions call the same method by
        // reflection, and any failure there is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowSoftInputOnFocus(false);
        } else {
            // 低版本API反射
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(this, false);
            } catch (Exception e) {
                Logger.debug(SipEditText.class, e.getLocalizedMessage());
            }
        }
    }

    private void createKeyboard() {
        keyboard = new SipKeyboard(context);
    }

    private void createTopBar() {
        topBar = new TopBarController(getContext(), this);
        if (keyboard != null) {
            keyboard.setTopBarController(topBar);
        }
    }

    /**
     * Asks the input method manager to close the system keyboard for this window, if the service
     * is available.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Does nothing if the keyboard is already showing. Otherwise it takes focus, closes the system
     * keyboard, and puts the cursor at the end before showing. The cursor is then hidden, and
     * message 1 shows it again after 500 ms.
     */
    final void openKeyboard() {
        if (keyboard.isShown()) {
            return;
        }
        requestFocus();
        setCursorVisible(true);
        hideSoftInput();
        setCursorPosition(getInputCount());
        keyboard.show();
        setCursorVisible(false);
        // 500毫秒后重新显示光标
        handler.sendMessageDelayed(Message.obtain(handler, 1), 500);
    }

    /**
     * In encrypt mode the field holds only masks, so the keyboard's character count is the
     * authoritative length. In plain mode the field's own text length is used.
     */
    final int getInputCount() {
        return keyboard.getConfig().isEncryptMode() ? keyboard.getCharCount() : getText().length();
    }

    /**
     * FLAG_SECURE on the window stops its content from appearing in screenshots and on non-secure
     * displays. The Activity is taken either from the context itself or from the base context of a
     * ContextWrapper.
     */
    protected final void setSecureWindow() {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    protected final boolean isSameCryptor(SipEditText src) throws com.lorvatix.mobile.log.CodeException {
        return this.keyboard.hasSameCryptor(src.keyboard);
    }

    public int[] getKeyPositions(String[] keys) {
        return keyboard.getCipherAttributes();
    }

    protected final void clearSecureWindow() {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 清空文本域中的所有内容
     */
    public void clear() {
        setText("");
        keyboard.clear();
    }

    public boolean isComplete() {
        return keyboard.getConfig().isComplete();
    }

    @Deprecated
    public void dismissKeyboard() {
        hideKeyboard();
    }

    public void hideKeyboard() {
        if (keyboard.isShown()) {
            keyboard.hide();
        }
    }

    /**
     * 获取控件是否有点击音效
     *
     * @return true-有 , false-没有
     */
    public boolean isButtonClickSound() {
        return keyboard.getConfig().hasButtonClickSound();
    }

    /**
     * 获取密文输入的密文控制数组.
     *
     * @return 密文控制数组
     */
    public int[] getCipherAttributes() {
        return keyboard.getCipherAttributes();
    }

    /**
     * Fails with a CodeException when the keyboard holds fewer characters than the configured
     * minimum. The message is looked up in the configured error language.
     */
    public String getDigestData() throws com.lorvatix.mobile.log.CodeException {
        // 输入长度小于最小密码长度
        if (keyboard.getCharCount() < keyboard.getConfig().getPasswordMinLength()) {
            throw new com.lorvatix.mobile.log.CodeException(537071617,
                    EditUtils.getErrorMessage(537071617, keyboard.getConfig().getErrorLanguage()));
        }

        return keyboard.getDigestData();
    }

    /**
     * 获取键盘的乱序类型
     *
     * @return 键盘的乱序类型
     */
    public CharRestriction getDisorderType() {
        return keyboard.getConfig().getDisorderType();
    }

    /**
     * 获取当前SIP的界面显示模式
     */
    public KeyboardTheme getDisplayMode() {
        return keyboard.getConfig().getDisplayMode();
    }

    /**
     * Returns null outside encrypt mode. It applies the same minimum-length check as getDigestData
     * before encrypting with the configured parameter.
     */
    public StringPair getEncryptData() throws com.lorvatix.mobile.log.CodeException {
        if (!keyboard.getConfig().isEncryptMode()) {
            return null;
        }
        // 输入长度小于最小密码长度
        if (keyboard.getCharCount() < keyboard.getConfig().getPasswordMinLength()) {
            throw new com.lorvatix.mobile.log.CodeException(537071617,
                    EditUtils.getErrorMessage(537071617, keyboard.getConfig().getErrorLanguage()));
        }
        return keyboard.getEncryptData(keyboard.getConfig().getEncryptParameter());
    }

    /**
     * 获取错误语言.
     *
     * @return 错误语言
     */
    public int getErrorLanguage() {
        return keyboard.getConfig().getErrorLanguage();
    }

    /**
     * 获取文本输入长度
     *
     * @return 文本输入长度
     */
    public int getInputLength() {
        // Counts the field text. In encrypt mode this is the number of mask characters, not the
        // keyboard's count.
        return getText().length();
    }

    /**
     * 返回当前输入规则
     *
     * @return 输入规则
     */
    public String getInputRegex() {
        return keyboard.getConfig().getInputRegex();
    }

    public int getKeyAreaHeight() {
        return keyboard.getKeyAreaHeight();
    }

    /**
     * 获取键盘的高度.
     *
     * @return 键盘的总高度
     */
    public int getKeyboardHeight() {
        return keyboard.getKeyboardHeight();
    }

    public List<String> getKeywords() {
        return keyboard.getConfig().getKeywords();
    }

    /**
     * 获取密码文本的最大长度
     *
     * @return 密码文本的最大长度.
     */
    public int getPasswordMaxLength() {
        return keyboard.getConfig().getPasswordMaxLength();
    }

    /**
     * 获取密码最小长度
     *
     * @return 密码最小长度
     */
    public int getPasswordMinLength() {
        return keyboard.getConfig().getPasswordMinLength();
    }

    /**
     * 获取密码控件的服务端随机数种子
     *
     * @return 服务端随机数种子
     */
    public String getServerRandom() {
        return keyboard.getConfig().getServerRandom();
    }

    @Nullable
    public SipDelegator getSipDelegator() {
        return sipDelegate;
    }

    /**
     * 获取文本域键盘布局类型.
     *
     * @return 键盘布局类型
     */
    public KeyboardType getSipKeyboardType() {
        return keyboard.getConfig().getKeyboardType();
    }

    /**
     * 加密模式下显示最后输入字符时, 返回与输入等长的掩码字符串.
     *
     * @return 文本域中的文本
     */
    @Override
    public Editable getText() {
        // Masking applies only when the field is initialized, encrypt mode is on, and the last
        // input is visible. In every other case the real editable is returned.
        if (!initialized) {
            return super.getText();
        }
        if (!keyboard.getConfig().isEncryptMode()) {
            return super.getText();
        }
        if (!keyboard.getConfig().isLastInputVisible()) {
            return super.getText();
        }
        // The copy is built from the real length, so a display of "••7" is returned as "•••".
        int length = super.getText().length();
        maskedText.clear();
        maskedText.append(repeatString(length, "•"));
        return maskedText;
    }

    /**
     * 获取键盘显示状态
     *
     * @return true 键盘显示, false 键盘隐藏
     */
    public boolean isKeyboardShown() {
        return keyboard.isShown();
    }

    public boolean isMasked() {
        return keyboard.getConfig().isLastInputVisible();
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    /**
     * 获取是否点击外部消失.
     */
    public boolean isOutsideDisappear() {
        return keyboard.getConfig().isOutsideDisappear();
    }

    /**
     * 判断文本输入框是否会显示最后一个字符.
     *
     * @return true 显示最后一个字符, false 不显示最后一个字符
     */
    public boolean isLastCharacterShown() {
        return keyboard.getConfig().isLastCharacterShown();
    }

    /**
     * 激活控件, 准备接受用户的动作.
     */
    @Deprecated
    public void activate() {
        openKeyboard();
    }

    public void showKeyboard() {
        openKeyboard();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The system keyboard is closed each time the framework creates an input connection for
        // this field.
        hideSoftInput();
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The keyboard's views are removed when the field leaves its window.
        keyboard.removeViews();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Every key except the volume keys is consumed, so hardware keys cannot type into the
        // field. Back is consumed only while the keyboard is showing.
        boolean consume;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                consume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    consume = keyboard.isShown();
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    consume = false;
                } else {
                    consume = true;
                }
                if (consume) {
                    return true;
                }
                break;
            // On release, back hides a showing keyboard, and DPAD_CENTER opens it. A back press
            // with the keyboard hidden and the volume keys both reach the superclass.
            case KeyEvent.ACTION_UP:
                consume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyboard.isShown()) {
                        hideKeyboard();
                        consume = true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    consume = false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    showKeyboard();
                    consume = true;
                } else {
                    consume = true;
                }
                if (consume) {
                    return true;
                }
            // ACTION_UP falls through to here when it does not consume the key, and other actions
            // go straight to the superclass.
            default:
                break;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * 恢复状态后清空输入内容
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Any restored state is cleared at once, so no input survives a configuration change or
        // process restore.
        clear();
    }

    /**
     * 设置是否加密输入: 加密时输入只存于键盘的加密器, 文本域只显示掩码.
     *
     * @param encrypt 是否加密
     */
    public void setEncryptState(boolean encrypt) {
        keyboard.getConfig().setEncryptMode(encrypt);
    }

    /**
     * 设置加密数据的算法类型 (0: AES-128-CBC).
     */
    public void setCipherType(int cipherType) {
        keyboard.getConfig().setEncryptParameter(cipherType);
    }

    /**
     * 设置加密数据的输出格式 (1: 十六进制, 其他: Base64).
     */
    public void setOutputValueType(int outputValueType) {
        keyboard.getConfig().setOutputValueType(outputValueType);
    }

    /**
     * 设置控件是否需要播放点击音效.
     *
     * @param hasButtonClickSound 控件是否需要播放点击音效
     */
    public void setHasButtonClickSound(boolean hasButtonClickSound) {
        keyboard.getConfig().setHasButtonClickSound(hasButtonClickSound);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Without a delegate nothing is reported.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (sipDelegate == null) {
            return;
        }
        // 加密模式下长度不变时不通知
        if (lengthAfter != lengthBefore || !keyboard.getConfig().isEncryptMode()) {
            // In encrypt mode a change that keeps the length is not reported. For example, the
            // re-mask from "••7" to "•••" stays at 3 characters and produces no callback.
            sipDelegate.onTextLengthChanged(lengthBefore, lengthAfter);
        }
    }

    /**
     * 打开或关闭无障碍服务
     */
    public void setAccessibilityEnabled(boolean enabled) {
        // Both the config flag and the keyboard's scrambled setting follow this value, and so does
        // the top bar when one is present.
        keyboard.getConfig().setAccessibilityOn(enabled);
        keyboard.setScrambled(enabled);
        if (topBar != null) {
            topBar.setAccessibilityEnabled(enabled);
        }
    }

    /**
     * 设置键盘的删除的文本
     *
     * @param title 删除文本
     */
    public void setBackKeyText(String title) {
        // Forwards with no colors, normal style and no typeface.
        this.setBackKeyText(title, null, null, Typeface.NORMAL, null);
    }

    /**
     * 设置键盘的删除的文本和文字颜色. 删除文本不为空时生效
     *
     * @param title          删除文本
     * @param textColorRes   文字颜色
     * @param functionKeyRes 功能按键文字颜色
     */
    public void setBackKeyText(String title, Integer textColorRes, Integer functionKeyRes) {
        // An empty or null title is ignored, so the current key text stays.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        keyboard.setTextWithFont(title, textColorRes, functionKeyRes, Typeface.NORMAL, null);
    }

    public void setBackKeyText(String title, Integer textColorRes, Integer functionKeyRes, int style, Typeface typeface) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        keyboard.setTextWithFont(title, textColorRes, functionKeyRes, style, typeface);
    }

    /**
     * 设置键盘的乱序类型
     *
     * @param limit 乱序类型
     */
    public void setDisorderType(CharRestriction limit) {
        keyboard.setDisorderType(limit);
    }

    public void setDisplayMode(KeyboardTheme mode) {
        keyboard.setDisplayMode(mode);
    }

    public void setDoneKeyText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        keyboard.setText(text, null, null);
    }

    public void setDoneKeyText(String text, int textColorRes, int functionKeyRes) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        keyboard.setText(text, textColorRes, functionKeyRes);
    }

    public void setErrorLanguage(int errorLanguage) {
        keyboard.setErrorLanguage(errorLanguage);
    }

    @Deprecated
    public void setFinishKeyText(String text) {
        setDoneKeyText(text);
    }

    @Deprecated
    public void setFinishKeyText(String text, int textColorRes, int functionKeyRes) {
        setDoneKeyText(text, textColorRes, functionKeyRes);
    }

    public void setInputRegex(String inputRegex) {
        // Any existing input is cleared before the new rule is stored, so earlier text is never
        // checked against a rule it was not typed under.
        int length = getInputLength();
        if (length > 0) {
            clear();
        }
        keyboard.getConfig().setInputRegex(inputRegex);
    }

    public void setKeyAnimation(boolean use) {
        keyboard.getConfig().setKeyAnimation(use);
    }

    /**
     * 设置按键反馈是否开启
     *
     * @param enabled 按键反馈是否开启
     */
    public void setKeyFeedback(boolean enabled) {
        keyboard.getConfig().setKeyFeedback(enabled);
    }

    public void setKeyboardBackground(int id) {
        keyboard.setKeyboardBackground(id);
    }

    public void setKeywords(List<String> keywords) {
        // A null list becomes an empty list, and null entries are dropped. For example, ["a",
        // null, "b"] becomes ["a", "b"]. The same filtered list goes to both the config and the
        // keyboard.
        if (keywords == null) {
            keywords = Collections.emptyList();
        } else {
            List<String> filtered = new ArrayList<>();
            for (String keyword : keywords) {
                if (keyword != null) {
                    filtered.add(keyword);
                }
            }
            keywords = filtered;
        }
        keyboard.getConfig().setKeywords(keywords);
        keyboard.setKeywords(keywords);
    }

    public void setLastCharacterShown(boolean lastCharacterShown) {
        keyboard.getConfig().setLastCharacterShown(lastCharacterShown);
    }

    /**
     * 设置所有功能键的背景.
     *
     * @param pressedBackground   背景资源id
     * @param unpressedBackground 背景资源id
     */
    public void setOperationKeyBackground(int pressedBackground, int unpressedBackground) {
        keyboard.onOperation(SipOperationKey.SIP_OPERATION_KEY_ALL,
                pressedBackground, unpressedBackground);
    }

    /**
     * 设置特定功能键的背景.
     *
     * @param key                 功能键
     * @param unpressedBackground 背景资源id
     * @param pressedBackground   背景资源id
     */
    public void setOperationKeyBackground(SipOperationKey key, int unpressedBackground, int pressedBackground) {
        keyboard.onOperation(key, unpressedBackground, pressedBackground);
    }

    /**
     * 设置是否点击外部消失.
     *
     * @param outsideDisappear 是否点击外部消失
     */
    public void setOutsideDisappear(boolean outsideDisappear) {
        keyboard.getConfig().setOutsideDisappear(outsideDisappear);
    }

    /**
     * 设置密码文本的最大长度
     *
     * @param passwordMaxLength 密码文本的最大长度, 小于0时按0处理; 当前输入长度超过该值时清空输入
     */
    public void setPasswordMaxLength(int passwordMaxLength) {
        // A negative value becomes 0. If the current input is longer than the new maximum, it is
        // cleared. For example, 5 characters with a maximum of 4 empty the field. The LengthFilter
        // then replaces every existing filter on the field.
        passwordMaxLength = passwordMaxLength < 0 ? 0 : passwordMaxLength;
        int length = getInputLength();
        if (length > passwordMaxLength) {
            clear();
        }
        keyboard.getConfig().setPasswordMaxLength(passwordMaxLength);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordMaxLength)});
    }

    /**
     * 设置密码最小长度
     *
     * @param minLength 密码最小长度, 小于0时按0处理
     */
    public void setPasswordMinLength(int minLength) {
        // A negative value is stored as 0, so the checks in getDigestData and getEncryptData never
        // see a negative minimum.
        minLength = minLength < 0 ? 0 : minLength;
        keyboard.getConfig().setPasswordMinLength(minLength);
    }

    /**
     * 设置密码控件的服务端随机数种子
     *
     * @param serverRandom 服务端随机数种子
     */
    public void setServerRandom(String serverRandom) {
        // A null value is stored as an empty string, in both the config and the keyboard.
        if (serverRandom == null) {
            serverRandom = "";
        }
        keyboard.getConfig().setServerRandom(serverRandom);
        keyboard.setServerRandom(serverRandom);
    }

    public void setShowBubble(boolean showBubble) {
        keyboard.setShowBubble(showBubble);
    }

    public void setSipDelegator(@Nullable SipDelegator sipDelegate) {
        this.sipDelegate = sipDelegate;
    }

    public void setSipKeyboardType(KeyboardType keyboardType) {
        // A null type falls back to the QWERT layout.
        if (keyboardType == null) {
            keyboardType = KeyboardType.QWERT_KEYBOARD;
        }

        keyboard.setLayout(keyboardType);

        KeyInputValidator validator;
        // The validator is chosen from the type the config reports after setLayout, and replaces
        // any validator set before. Unlisted types get DefaultKeyFilter.
        switch (getSipKeyboardType()) {
            case IDENTITY_KEYBOARD:
                validator = new IdentityKeyFilter();
                break;
            case NUMBER_KEYBOARD:
                validator = new NumberKeyFilter();
                break;
            case NUMBER_DECIMAL_KEYBOARD:
                validator = new DecimalKeyFilter(0, 2);
                break;
            default:
                validator = new DefaultKeyFilter();
        }

        keyInputValidator = validator;
    }

    public void setSpaceKeyIcon(String icon) {
        keyboard.setSpaceKeyIcon(icon);
    }

    /**
     * 定义TopBar的View. 如果设置了该View, 则Logo图片, 完成按钮文本, 不生效.
     *
     * @param topBar 用于替代TopBar的View
     */
    public void setTopBar(KeyboardTopBarView topBar) {
        // Dropping the controller turns off the top-bar setters below, as well as the top-bar
        // accessibility handling in the text callback.
        this.topBar = null;
        keyboard.setTopBar(topBar);
    }

    public void setTopBarDoneButtonTitle(String title) {
        // Does nothing once a custom top bar view has been set.
        if (topBar != null) {
            topBar.setDoneButtonTitle(title);
        }
    }

    public void setTopBarDoneButtonTitle(String title, Integer textColorRes, int style, Typeface typeface) {
        if (topBar != null) {
            topBar.setDoneButtonStyle(title, textColorRes, style, typeface);
        }
    }

    /**
     * 设置软键盘顶部的Logo图片.
     *
     * @param bitmapDrawable Logo图片
     */
    public void setTopBarLogoImage(BitmapDrawable bitmapDrawable) {
        if (null != topBar) {
            topBar.setLogoImage(bitmapDrawable);
        }
    }
}
