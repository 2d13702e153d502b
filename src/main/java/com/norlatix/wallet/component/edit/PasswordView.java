/*
 * Payment password panel that chooses between two entry paths: a local SafeKeyboardView feeding
 * PasswordInputView, or a GridSipEditText whose encrypted output is returned in place of a hash.
 * setEncryptPriority sets useLocalKeyboard and then resizes and shows the matching layout.
 * setPasswordInputListener reads that flag, so it must be called afterwards to reach the right
 * path. A lazily inflated extension area holds extra text, an agreement checkbox or a fingerprint
 * guide. FLAG_SECURE is added when the local layout is shown and cleared on detach if the window
 * flags differ from those seen at construction.
 */
package com.norlatix.wallet.component.edit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.sipedit.GridSipEditText;
import com.lorvatix.mobile.sipkeyboard.CharRestriction;
import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;
import com.lorvatix.mobile.sipkeyboard.KeyboardType;
import com.lorvatix.mobile.sipkeyboard.StringPair;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.component.pub.AgreementCheckBox;
import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.wallet.component.keyboard.SafeKeyboardView;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.base.settings.AppSettings;

import java.util.Collection;

import braneto.view.TitleBar;

public class PasswordView extends LinearLayout {
    private static final String TAG = "PasswordView";

    /**
     * Stays false until switchToLocalKeyboard runs. It decides which path refreshLayout,
     * hideKeyboard and setPasswordInputListener use.
     */
    private boolean useLocalKeyboard = false;

    private View wrapperView;
    private View lineView;
    private SafeKeyboardView keyboardView;
    private PasswordInputView passwordInputView;
    private GridSipEditText sipEditText;

    private TextView securityTipsView;

    /**
     * Captured once at construction, before showPasswordLayout can add FLAG_SECURE;
     * onDetachedFromWindow compares against it.
     */
    private int originalWindowFlags;

    // top bar
    private TitleBar titleBar;

    private BackClickListener backClickListener;

    // extend view stub
    private ViewStub extendViewStub;

    private ExtendViewClickListener extendViewClickListener;

    private TextView errorMsgView;

    /**
     * Called with a null view when the local keyboard's extended key is pressed;
     * setFingerprintGuide also sets it.
     */
    private View.OnClickListener extendedButtonClickListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.password_view,
                this,
                true);

        if (getContext() instanceof Activity) {
            originalWindowFlags = ((Activity) getContext()).getWindow().getAttributes().flags;
        }

        // The SIP field is created here but is not added to this layout; it is driven only through
        // its own show, hide and clear calls.
        initSipEditText();

        wrapperView = view.findViewById(R.id.wrapper);
        lineView = view.findViewById(R.id.line);
        securityTipsView = view.findViewById(R.id.security_tips);
        keyboardView = view.findViewById(R.id.skv_pwd);
        passwordInputView = view.findViewById(R.id.piv_pwd);
        titleBar = view.findViewById(R.id.title_bar);
        errorMsgView = view.findViewById(R.id.tv_error_msg_pwd);
        extendViewStub = view.findViewById(R.id.extend_view);

        keyboardView.setKeyboardClickListener(keyListener);

        // The back press is logged and forwarded; with no BackClickListener set, it is only
        // logged.
        titleBar.setOnLeftClickListener(v -> {
            WalletLogger.debug(TAG, "back clicked");
            if (backClickListener != null) {
                backClickListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initSipEditText() {
        sipEditText = new GridSipEditText(getContext());

        sipEditText.setSipKeyboardType(KeyboardType.NUMBER_KEYBOARD);
        sipEditText.setOutputValueType(2);
        sipEditText.setServerRandom("");
        sipEditText.setCipherType(0);
        sipEditText.setEncryptState(true);
        // The SIP keyboard is shown at construction; refreshLayout hides it again if the local
        // keyboard is chosen.
        sipEditText.showKeyboard();
        sipEditText.setTopBar(new SipKeyboardTopBar(getContext()));
        sipEditText.setAccessibilityEnabled(true);

        updateKeyboardDisplayMode();

        // disable outside disappear feature
        sipEditText.setOutsideDisappear(false);
    }

    private void ensureExtendView() {
        // extendTextView also marks the stub as inflated, so once it is set, later calls return at
        // once.
        if (extendTextView != null) {
            return;
        }

        // A ViewStub inflates on its first VISIBLE, so its layout resource must already be set. If
        // setExtendLayoutResource or setFingerprintGuide ran first, the stub is already inflated
        // and only the lookups below take effect.
        extendViewStub.setVisibility(View.VISIBLE);

        // The inflated layout must contain tv_extend_pwd and acb_pwd, because the listener calls
        // below dereference both.
        extendTextView = findViewById(R.id.tv_extend_pwd);
        agreementCheckBox = findViewById(R.id.acb_pwd);

        extendTextView.setOnClickListener(view -> {
            WalletLogger.debug(TAG, "extend view clicked");
            if (extendViewClickListener != null) {
                extendViewClickListener.onClick(view);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // agreementCheckedListener is read when the event fires, so it may be set before or after
        // this runs.
        agreementCheckBox.setOnCheckedChangeListener(isChecked -> {
            WalletLogger.debug(TAG, "onCheckedChanged isChecked : " + isChecked);
            if (agreementCheckedListener != null) {
                agreementCheckedListener.onAgreementChecked(isChecked);
            }
        });
    }

    private void updateKeyboardDisplayMode() {
        // theme mode 2 is the dark theme
        boolean isDarkTheme = AppSettings.getThemeMode(getContext()) == 2;
        sipEditText.setDisplayMode(
                isDarkTheme ? KeyboardTheme.DARK : KeyboardTheme.LIGHT);
    }

    private SafeKeyboardView.KeyboardClickListener keyListener = (type, message) -> {
        WalletLogger.debug(TAG, "key clicked");

        // NUMBER keys pass the first character of the key message; inputDigit itself drops
        // non-digits and any input past six.
        if (type == SafeKeyboardView.KeyType.NUMBER) {
            passwordInputView.inputDigit(message.charAt(0));
        } else if (type == SafeKeyboardView.KeyType.DEL) {
            passwordInputView.deleteDigit();
        } else if (type == SafeKeyboardView.KeyType.EXTENDED_PASSWORD) {
            if (extendedButtonClickListener != null) {
                // The callback receives null rather than a view.
                extendedButtonClickListener.onClick(null);
            }
        }
    };

    private void showPasswordLayout() {
        // getLayoutParams must be non-null, so this view needs a parent before setEncryptPriority
        // switches layouts.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.norlatix_counter_height);
        setLayoutParams(layoutParams);

        lineView.setVisibility(VISIBLE);
        securityTipsView.setVisibility(VISIBLE);
        keyboardView.setVisibility(VISIBLE);
        wrapperView.setVisibility(VISIBLE);
        // Hiding the SIP keyboard leaves only the local grid keyboard taking input.
        sipEditText.hideKeyboard();

        // The secure flag is added only on the local path, and hidePasswordLayout does not remove
        // it.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void hidePasswordLayout() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The SIP path uses the shorter check-password height, since the local keyboard, wrapper
        // and tips are gone.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.norlatix_counter_check_password_height);
        setLayoutParams(layoutParams);

        lineView.setVisibility(GONE);
        keyboardView.setVisibility(GONE);
        wrapperView.setVisibility(GONE);
        securityTipsView.setVisibility(GONE);
        sipEditText.showKeyboard();
    }

    private void refreshLayout() {
        if (useLocalKeyboard) {
            showPasswordLayout();
        } else {
            hidePasswordLayout();
        }
    }

    public void setNumericOnly(boolean onlyNumeric) {
        // Both keyboards receive the setting, so it holds whichever path is active.
        keyboardView.setShuffleEnabled(onlyNumeric);
        if (onlyNumeric) {
            sipEditText.setDisorderType(CharRestriction.ONLY_DIGITAL);
        } else {
            sipEditText.setDisorderType(CharRestriction.NONE);
        }
    }

    private void switchToLocalKeyboard() {
        useLocalKeyboard = true;
        refreshLayout();
        WalletLogger.debug(TAG, "use local safe keyboard");
    }

    private void useSipKeyboard(String serverRandom) {
        useLocalKeyboard = false;
        // setServerRandom runs before refreshLayout. If it throws, setEncryptPriority catches the
        // exception and calls switchToLocalKeyboard, which resets useLocalKeyboard to true.
        sipEditText.setServerRandom(serverRandom);
        refreshLayout();
        WalletLogger.debug(TAG, "use sip safe keyboard");
    }

    public void clearPassword() {
        // Both paths are cleared whichever one is active; clearing passwordInputView reports
        // length 0 to its listener.
        passwordInputView.clear();
        sipEditText.clear();
    }

    public void setErrorMsg(@StringRes int errorMessageRes) {
        errorMsgView.setText(errorMessageRes);
    }

    public void setErrorMsg(String errorMessage) {
        errorMsgView.setText(errorMessage);
    }

    public boolean isErrorHidden() {
        // Both INVISIBLE and GONE count as hidden.
        return errorMsgView.getVisibility() != VISIBLE;
    }

    public void setErrorVisible(boolean visible) {
        // INVISIBLE keeps the error row's space reserved, so toggling it does not shift the views
        // below.
        errorMsgView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setExtendLayoutResource(@LayoutRes int layoutResId) {
        // Once the stub has been inflated, changing the layout resource has no effect, so this
        // must run before any call that shows the extension area.
        extendViewStub.setLayoutResource(layoutResId);
        extendViewStub.setVisibility(View.VISIBLE);
    }

    public void setExtendText(int textRes) {
        ensureExtendView();
        extendTextView.setText(textRes);
    }

    public void setExtendText(String text) {
        ensureExtendView();
        extendTextView.setText(text);
    }

    public void hideExtendText() {
        ensureExtendView();
        extendTextView.setVisibility(View.GONE);
    }

    public void setExtendedButtonClickListener(View.OnClickListener listener) {
        extendedButtonClickListener = listener;
    }

    /**
     * @see SafeKeyboardView.KeyType#EXTENDED_PASSWORD
     */
    public void setKeyboardType(SafeKeyboardView.KeyType type) {
        keyboardView.setExtendedType(type);
    }

    public void setTitle(@StringRes int stringRes) {
        titleBar.setTitle(stringRes);
    }

    public void setTitle(String text) {
        titleBar.setTitle(text);
    }

    public void setEncryptPriority(String priority, String serverRandom) {
        // Example: an empty priority with an accepted serverRandom shows the SIP keyboard. Any
        // non-empty priority, or an exception from useSipKeyboard, shows the local keyboard and
        // secure layout.
        if (TextUtils.equals(priority, "")) {
            try {
                useSipKeyboard(serverRandom);
            } catch (Exception e) {
                WalletLogger.debug(TAG, "set server random failed", e);
                switchToLocalKeyboard();
            }
        } else {
            switchToLocalKeyboard();
        }
    }

    public View getTitleView() {
        return titleBar.getTitleView();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reading the theme mode lets a day/night change recolour the SIP keyboard.
        updateKeyboardDisplayMode();
    }

    public void hideKeyboard() {
        // Only the SIP path is affected; with the local keyboard, the grid keyboard stays visible.
        if (!useLocalKeyboard) {
            keyboardView.setVisibility(GONE);
            sipEditText.hideKeyboard();
        }
    }

    public void setStatus(boolean success) {
        if (success) {
            setErrorVisible(false);
        } else {
            setErrorVisible(true);
        }
    }

    public void setPasswordInputListener(PasswordInputView.InputListener listener) {
        // useLocalKeyboard is read at call time, so setEncryptPriority must run first; a later
        // switch leaves the listener on the old path.
        if (useLocalKeyboard) {
            passwordInputView.setPassInputListener(listener);
        } else {
            sipEditText.setSipDelegator(new com.lorvatix.mobile.sipedit.SipDelegator() {
                @Override
                public void onKeyboardShown(EditText editText, int count) {

                }

                @Override
                public void onKeyboardHidden(EditText editText, int count) {

                }

                @Override
                public void onKeyboardDone(EditText editText) {
                }

                public void b(EditText editText) {

                }

                @Override
                public void onTextLengthChanged(int inputCount, int maximum) {
                    // The two arguments are compared to decide the direction. When maximum exceeds
                    // inputCount a cell is filled, when it is smaller a cell is emptied, and equal
                    // values change nothing; for example, 2 and 3 fill the third cell.
                    if (maximum > inputCount) {
                        // The character passed is '0' + 1, which is '1', so passwordInputView only
                        // tracks the count while the entered digits stay in the SIP field.
                        passwordInputView.inputDigit((char) ('0' + 1));
                    } else if (maximum < inputCount) {
                        passwordInputView.deleteDigit();
                    }

                    // Below six, only the length is reported. At exactly six, the encrypted key
                    // and value are passed as the password, and above six nothing is reported.
                    if (maximum < PasswordInputView.PASSWORD_LENGTH) {
                        listener.onLengthChanged(maximum);
                    } else if (maximum == PasswordInputView.PASSWORD_LENGTH) {
                        try {
                            StringPair encryptData = sipEditText.getEncryptData();
                            // Key and value are joined with nothing between them; for example, key
                            // "ab" and value "cd" give "abcd".
                            listener.onPasswordComplete(encryptData.getKey() + "" + encryptData.getValue());
                        } catch (CodeException sipException) {
                            // A CodeException from getEncryptData is printed and swallowed, so
                            // onPasswordComplete is not called for that entry.
                            sipException.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            // Compared against the flags from construction; any difference, even one unrelated to
            // FLAG_SECURE, clears FLAG_SECURE.
            if (originalWindowFlags == window.getAttributes().flags) {
                WalletLogger.debug(TAG, "detach do not clear flags");
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            WalletLogger.debug(TAG, "detach context not instance of activity");
        }
    }

    public void setPasswordInputViewBackground(int resId) {
        passwordInputView.setBackgroundResource(resId);
    }

    public void setPasswordInputViewDividerDrawable(int resId) {
        passwordInputView.setDividerDrawable(getResources().getDrawable(resId));
    }

    /**
     * These three fields are assigned only by ensureExtendView and the listener setter, and the
     * views stay null until ensureExtendView runs.
     */
    private TextView extendTextView;
    private AgreementCheckBox agreementCheckBox;
    private AgreementCheckedListener agreementCheckedListener;

    public void setFingerprintGuide(@LayoutRes int layoutResId,
                                    final PayGuide payGuide,
                                    boolean isChecked,
                                    final View.OnClickListener payClickListener,
                                    final View.OnClickListener protocolClickListener,
                                    final CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        // A zero layout or a null guide makes the whole call a no-op, leaving the listeners and
        // keyboard type unchanged.
        if (layoutResId == 0 || payGuide == null) {
            return;
        }

        // The pay listener becomes the target of the local keyboard's extended key, replacing any
        // earlier setExtendedButtonClickListener.
        extendedButtonClickListener = payClickListener;

        extendViewStub.setLayoutResource(layoutResId);
        extendViewStub.setVisibility(View.VISIBLE);

        keyboardView.setExtendedType(SafeKeyboardView.KeyType.EXTENDED_PASSWORD);

        // Lookups go through the root view, so the first view with each id anywhere in the window
        // is used.
        View rootView = getRootView();

        TextView guideTextView = rootView.findViewById(R.id.fp_guide_text);
        TextView protocolTextView = rootView.findViewById(R.id.fp_agreement_text);

        String format = getResources().getString(R.string.norlatix_counter_fp_agreement_text, payGuide.mProtocolTitle);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(format);
        // Example: if the title starts at index 10 and has 4 characters, the clickable span covers
        // indices 10 to 14.
        int start = format.indexOf(payGuide.mProtocolTitle);
        int end = start + payGuide.mProtocolTitle.length();
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                protocolClickListener.onClick(view);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.norlatix_agreement_box));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setText(stringBuilder);

        Switch fpGuideSwitch = rootView.findViewById(R.id.fp_guide_switch);
        fpGuideSwitch.setChecked(isChecked);
        fpGuideSwitch.setOnCheckedChangeListener(checkedChangeListener);

        // Password-free takes precedence over fingerprint; with neither, the guide text keeps
        // whatever the layout set.
        if (payGuide.isPwdFree()) {
            guideTextView.setText(getResources().getString(R.string.norlatix_counter_fp_guide_freepwd));

        } else if (payGuide.isFingerPrint()) {
            guideTextView.setText(getResources().getString(R.string.norlatix_counter_fp_guide_text));

        }
    }

    public void setAgreementVisible(boolean visible) {
        ensureExtendView();
        // INVISIBLE keeps the checkbox's space, unlike the GONE that setAgreement uses for an
        // empty list.
        agreementCheckBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAgreement(Collection<Agreement> agreements) {
        ensureExtendView();

        // A null or empty collection hides the checkbox with GONE; otherwise the checkbox is shown
        // and filled.
        if (agreements == null || agreements.isEmpty()) {
            agreementCheckBox.setVisibility(View.GONE);
        } else {
            agreementCheckBox.setVisibility(View.VISIBLE);
            agreementCheckBox.setAgreement(agreements);
        }
    }

    public void setOnAgreementCheckedChangeListener(AgreementCheckedListener listener) {
        agreementCheckedListener = listener;
    }

    public void setOnAgreementClickedListener(AgreementCheckBox.OnAgreementClickedListener listener) {
        // agreementCheckBox is assigned only in ensureExtendView, so a setter that calls it must
        // run before this one.
        agreementCheckBox.setOnAgreementClickedListener(listener);
    }

    public void setOnBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setOnExtendViewClickListener(ExtendViewClickListener extendViewClickListener) {
        this.extendViewClickListener = extendViewClickListener;
    }

    public interface BackClickListener {
        void onClick(View view);
    }

    public interface ExtendViewClickListener {
        void onClick(View view);
    }

    public interface AgreementCheckedListener {
        void onAgreementChecked(boolean isChecked);
    }
}
