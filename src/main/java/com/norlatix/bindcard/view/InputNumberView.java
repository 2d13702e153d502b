/*
 * Builds a card-number input row from an inflated layout: an edit field with optional camera, FAQ
 * and clear buttons, a bottom line, an error message and a card-type badge. XML attributes are
 * read once during construction to set the keyboard mode, allowed characters, maximum length,
 * sizes, colors and button visibility. Every text change runs through one watcher, which resizes
 * the text, reformats it for the chosen card type, notifies the caller and refreshes the
 * accessibility description. Focus is reported either by the field's own focus listener or by a
 * registry-wide safe-keyboard listener, and both drive the bottom-line color, which an active
 * error state overrides until it is cleared.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.data.AccessibilityUtils;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.component.edit.SafeEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class InputNumberView extends LinearLayout {
    private static final String TAG = "InputNumberView";
    
    private SafeEditText editText;
    private View cameraView;
    private View faqView;
    private View clearView;
    private View bottomLineView;
    private View inputWrapperView;
    private TextView errMsgView;

    private View typeLayout;
    private ImageView typeIconView;
    private TextView typeMsgView;

    /**
     * Pixel sizes swapped in by the watcher: the hint size is used while the field is empty, and
     * the input size once it holds text.
     */
    private int hintTextSize;
    private int inputTextSize;
    private int normalBgRes;
    /**
     * Background resources for the bottom line. updateBottomLine and setErrorState choose between
     * them.
     */
    private int focusedBgRes;
    private int errorBgRes;

    /**
     * When true, focus changes leave the bottom line alone, so the error background stays until
     * setErrorState(false).
     */
    private boolean hasError;
    private boolean useSafeKeyboard;

    /**
     * Last result of CardNumUtils.format, cached so the field is rewritten only when the formatted
     * form actually changes.
     */
    private String formattedText;
    private String faqTitle;
    private String faqContent;
    private CardNumUtils.CardType formatterType;

    // field(s) for event listeners
    private OnCameraClickListener cameraClickListener;
    private OnClearClickListener clearClickListener;
    private OnFaqClickListener faqClickListener;
    private OnEditTextFocusChangeListener editTextFocusChangeListener;
    private OnTextChangeListener textChangeListener;

    /**
     * Attached only when the safe keyboard is off. It forwards the focus change to the caller's
     * listener, then recolors the bottom line.
     */
    private View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        WalletLogger.debug(TAG, "system Keyboard onFocusChange hasFocus : " + hasFocus);

        if (editTextFocusChangeListener != null) {
            editTextFocusChangeListener.onFocusChange(this, v, hasFocus);
        }
        updateBottomLine(hasFocus);
    };

    /**
     * Registered with ComponentRegistry, so it can receive focus changes for views other than this
     * field. Every event is forwarded to the caller's listener, but the bottom line is only
     * updated for this field.
     */
    private ComponentRegistry.OnSafeKeyboardFocusListener safeKeyboardFocusListener = (v, hasFocus) -> {
        WalletLogger.debug(TAG, "safe keyboard onFocusChange hasFocus : " + hasFocus);

        if (editTextFocusChangeListener != null) {
            editTextFocusChangeListener.onFocusChange(this, v, hasFocus);
        }
        // we need to update bottom line state for edit text
        if (v == editText) {
            updateBottomLine(hasFocus);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            WalletLogger.debug(TAG, "afterTextChanged");

            // Switching sizes here keeps an empty field showing the placeholder at hint size.
            // Typed digits then use the larger input size.
            if (s.length() == 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
            } else {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
            }

            // Disabling input with setInputEnabled(false) also stops reformatting, so text set
            // while disabled is shown as given.
            if (isInputEnabled()) {
                formatInput(s.toString());
            }

            if (textChangeListener != null) {
                textChangeListener.onTextChange(InputNumberView.this, editText, s.toString());
            }

            // Reads the field again after formatting, so the description matches what is
            // displayed.
            AccessibilityUtils.setSpacedDescription(editText, editText.getText().toString());
        }
    };

    public interface OnCameraClickListener {
        void onCameraClick(InputNumberView inputNumberView);
    }

    public interface OnClearClickListener {
        void onClearClick(InputNumberView inputNumberView);
    }

    public interface OnFaqClickListener {
        /**
         * Receives the stored title and content strings, which are null if no XML attribute or
         * setter supplied them.
         */
        void onFaqClick(String title, String content);
    }

    public interface OnEditTextFocusChangeListener {
        void onFocusChange(InputNumberView inputNumberView, View v, boolean hasFocus);
    }

    public interface OnTextChangeListener {
        void onTextChange(InputNumberView inputNumberView, EditText editText, String text);
    }

    public InputNumberView(Context context) {
        this(context, null);
    }

    public InputNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens here as well as in applyStyledAttributes, so listening resumes
        // after the view is detached and attached again.
        if (useSafeKeyboard) {
            ComponentRegistry.register(safeKeyboardFocusListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters whether or not the safe keyboard is in use, so the registry no longer points
        // at this view after it leaves the window.
        ComponentRegistry.unregister(safeKeyboardFocusListener);
        super.onDetachedFromWindow();
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true adds the layout as a child of this LinearLayout, and
        // the lookups below search that inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.norlatix_item_input_number, this, true);

        editText = view.findViewById(R.id.et_number_input_number_item);
        cameraView = view.findViewById(R.id.rl_camera_input_number_item);
        faqView = view.findViewById(R.id.rl_faq_input_number_item);
        clearView = view.findViewById(R.id.rl_clear_input_number_item);
        bottomLineView = view.findViewById(R.id.v_bottom_line_input_number_item);
        errMsgView = view.findViewById(R.id.tv_err_msg_input_number_item);
        inputWrapperView = view.findViewById(R.id.rl_input_wrapper_input_number_item);


        typeLayout = view.findViewById(R.id.ll_type_input_number_item);
        typeIconView = view.findViewById(R.id.im_type_input_number_icon);
        typeMsgView = view.findViewById(R.id.tv_type_input_number_msg);

        // The watcher is attached before the attributes are applied, so the setHint and setText
        // calls made later in construction go through the same resize and format path.
        editText.addTextChangedListener(textWatcher);

        // Defaults are loaded before the attributes are read, so the watcher has valid sizes even
        // when no attributes are given.
        hintTextSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_hint_text_size);
        inputTextSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_text_size);
        applyStyledAttributes(context, attrs);

        cameraView.setOnClickListener((v) -> {
            WalletLogger.debug(TAG, "camera view clicked");
            if (cameraClickListener != null) {
                cameraClickListener.onCameraClick(this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        faqView.setOnClickListener((v) -> {
            WalletLogger.debug(TAG, "faq view clicked");

            if (faqClickListener != null) {
                faqClickListener.onFaqClick(faqTitle, faqContent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        clearView.setOnClickListener((v) -> {
            WalletLogger.debug(TAG, "clear view clicked");

            if (clearClickListener != null) {
                clearClickListener.onClearClick(this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void applyStyledAttributes(Context context, AttributeSet attrs) {
        // With no XML attributes, nothing below runs. useSafeKeyboard stays false, no focus
        // listener is attached, and both text sizes keep their defaults.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_BindCard_InputNumItem);

        // With attributes present the safe keyboard defaults to on. The extended input type
        // defaults to 0 when the attribute is absent.
        useSafeKeyboard = typedArray.getBoolean(R.styleable.Norlatix_BindCard_InputNumItem_useSafeKeyboard, true);
        WalletLogger.debug(TAG, "use safe keyboard : " + useSafeKeyboard);
        if (useSafeKeyboard) {
            int extendedInputType = typedArray.getInt(R.styleable.Norlatix_BindCard_InputNumItem_extendedInputType, 0);
            editText.setupSafeKeyboard(extendedInputType);
            ComponentRegistry.register(safeKeyboardFocusListener);
        } else {
            editText.setOnFocusChangeListener(focusChangeListener);
        }

        String charSet = typedArray.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumCharacterSet);

        if (!TextUtils.isEmpty(charSet)) {
            // Only characters in this string are accepted from a hardware or system keyboard.
            DigitsKeyListener keyListener = DigitsKeyListener.getInstance(charSet);
            editText.setKeyListener(keyListener);
        }

        // A value of zero or below, including the default -1, leaves the field's filters as they
        // are. A positive value replaces the whole filter array with a single length filter.
        int maxLen = typedArray.getInteger(R.styleable.Norlatix_BindCard_InputNumItem_inputNumMaxLen, -1);
        if (maxLen > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        }

        // Only a positive height overrides the wrapper's layout height. Otherwise the inflated
        // layout's height is kept.
        int inputHeight = typedArray.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHeight, -1);
        if (inputHeight > 0) {
            ViewGroup.LayoutParams layoutParams = inputWrapperView.getLayoutParams();
            layoutParams.height = inputHeight;
            inputWrapperView.setLayoutParams(layoutParams);
        }

        String inputHint = typedArray.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHint);

        editText.setHint(inputHint);

        int inputHintColor = typedArray.getColor(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHintColor, -1);

        // hasValue is checked because the default -1 is itself a valid color: as ARGB it is
        // 0xFFFFFFFF, opaque white. The returned value alone cannot tell a missing attribute from
        // an explicit white.
        if (typedArray.hasValue(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHintColor)) {
            editText.setHintTextColor(inputHintColor);
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.norlatix_color_input_hint));
        }

        int inputHintSize = typedArray.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHintTextSize, -1);

        if (inputHintSize > 0) {
            hintTextSize = inputHintSize;
        } else {
            hintTextSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_hint_text_size);
        }

        // The field starts empty, so it begins at hint size. The watcher switches to inputTextSize
        // once text is entered.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);

        int inputSize = typedArray.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputTextSize, -1);

        if (inputSize > 0) {
            inputTextSize = inputSize;
        } else {
            inputTextSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_text_size);
        }

        int inputColor = typedArray.getColor(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputTextColor, -1);

        // Without this attribute, the text color set in the layout is kept.
        if (typedArray.hasValue(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputTextColor)) {
            editText.setTextColor(inputColor);
        }

        normalBgRes = typedArray.getResourceId(R.styleable.Norlatix_BindCard_InputNumItem_inputNumBottomLineBgNormal, R.color.norlatix_home_action_bar_username_text_color_alpha);
        focusedBgRes = typedArray.getResourceId(R.styleable.Norlatix_BindCard_InputNumItem_inputNumBottomLineBgNormal, R.color.airstar_color_blue);
        errorBgRes = typedArray.getResourceId(R.styleable.Norlatix_BindCard_InputNumItem_inputNumBottomLineBgNormal, R.color.airstar_color_warning);

        String errMsg = typedArray.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgText);

        errMsgView.setText(errMsg);

        int errMsgSize = typedArray.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgTextSize, -1);

        // A missing or non-positive size falls back to the default error-message dimension.
        if (errMsgSize > 0) {
            errMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, errMsgSize);
        } else {
            errMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_err_msg_size));
        }

        int errMsgColor = typedArray.getColor(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgTextColor, -1);

        if (typedArray.hasValue(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgTextColor)) {
            errMsgView.setTextColor(errMsgColor);
        } else {
            errMsgView.setTextColor(getResources().getColor(R.color.airstar_color_warning));
        }

        // Each of the three buttons is hidden unless its attribute is explicitly set to true.
        boolean showFaq = typedArray.getBoolean(R.styleable.Norlatix_BindCard_InputNumItem_inputNumShowFaq, false);
        faqView.setVisibility(showFaq ? VISIBLE : GONE);

        boolean showClear = typedArray.getBoolean(R.styleable.Norlatix_BindCard_InputNumItem_inputNumShowClear, false);
        clearView.setVisibility(showClear ? VISIBLE : GONE);

        boolean showCamera = typedArray.getBoolean(R.styleable.Norlatix_BindCard_InputNumItem_inputNumShowCamera, false);
        cameraView.setVisibility(showCamera ? VISIBLE : GONE);

        faqTitle = typedArray.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumFaqTitle);
        faqContent = typedArray.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumFaqContent);

        // The TypedArray must not be read after recycle, so every attribute is copied into fields
        // or views before this point.
        typedArray.recycle();
    }

    /**
     * Focus only decides between the focused and normal backgrounds. While hasError is set,
     * neither focus gaining nor focus losing changes the line.
     */
    private void updateBottomLine(boolean hasFocus) {
        if (hasFocus) {
            if (!hasError) {
                bottomLineView.setBackgroundResource(focusedBgRes);
            }
        } else {
            if (!hasError) {
                bottomLineView.setBackgroundResource(normalBgRes);
            }
        }
    }


    public void setCameraVisible(boolean visible) {
        cameraView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFaqVisible(boolean visible) {
        faqView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setClearVisible(boolean visible) {
        clearView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Returns a View constant (VISIBLE, INVISIBLE or GONE) rather than a boolean.
     */
    public int getClearViewVisibility() {
        return clearView.getVisibility();
    }

    public SafeEditText getEditText() {
        return editText;
    }

    /**
     * Counts the raw field text, including any separators added by formatting and any surrounding
     * whitespace.
     */
    public int getInputLength() {
        return editText.length();
    }

    public String getInputText() {
        // Trims leading and trailing whitespace only. Separators inside the text added by
        // formatting are kept.
        return editText.getText().toString().trim();
    }

    /**
     * The bottom line view shows the state of the edit view, such as focused or hasError.
     *
     * @param resId resource id
     */
    public void setBottomLineBgResource(int resId) {
        // Bypasses the error and focus logic, so the next focus change or setErrorState call can
        // replace this background.
        bottomLineView.setBackgroundResource(resId);
    }

    public void setCameraClickListener(OnCameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public void setClearClickListener(OnClearClickListener clearClickListener) {
        this.clearClickListener = clearClickListener;
    }

    public void setErrMsg(int resId) {
        // Only changes the text. Visibility is controlled by setErrorState or
        // setErrMsgViewVisibility.
        errMsgView.setText(resId);
    }

    public void setErrMsgViewVisibility(int visibility) {
        errMsgView.setVisibility(visibility);
    }

    public void setFaqClickListener(OnFaqClickListener faqClickListener) {
        this.faqClickListener = faqClickListener;
    }

    public void setFaqContent(int resId) {
        setFaqContent(getResources().getString(resId));
    }

    public void setFaqTitle(int resId) {
        setFaqTitle(getResources().getString(resId));
    }

    public void setFormatterType(CardNumUtils.CardType formatterType) {
        // Clearing the text runs the watcher with an empty string, so the field is reformatted
        // under the new type and the caller's text listener is notified.
        this.formatterType = formatterType;
        setInputText("");
    }

    public void setInputHint(int resId) {
        editText.setHint(resId);
    }

    public void setInputSelection(int index) {
        editText.setSelection(index);
    }

    public void setInputText(int resId) {
        // Like every setText here, this runs the watcher, which formats the text when input is
        // enabled.
        editText.setText(resId);
    }

    public void setOnEditTextFocusChangeListener(OnEditTextFocusChangeListener editTextFocusChangeListener) {
        this.editTextFocusChangeListener = editTextFocusChangeListener;
    }

    public void setOnTextChangeListener(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Does nothing when input is disabled. Otherwise it places the cursor after the last
     * character.
     */
    public void requestInputFocus() {
        if (isInputEnabled()) {
            editText.requestFocus();
            editText.setSelection(editText.getText().toString().length());
        }
    }

    private void formatInput(String text) {
        // With no formatter type set, the text is left exactly as typed.
        if (formatterType != null) {
            // For example, if a digit is typed and the formatted string differs from
            // formattedText, the cached value is updated and the field is rewritten. Pressing a
            // key that yields the same formatted string changes nothing.
            String result = CardNumUtils.format(text, formatterType);
            if (!result.equals(formattedText)) {
                formattedText = result;
                // The watcher is removed while CardNumUtils rewrites the field, so that rewrite
                // does not start another afterTextChanged and formatInput pass. It is re-added at
                // once so later input is still tracked.
                editText.removeTextChangedListener(textWatcher);
                CardNumUtils.format(editText, formatterType);
                editText.addTextChangedListener(textWatcher);
            }
        }
    }

    public void setErrorState(boolean hasError) {
        this.hasError = hasError;
        // Setting an error forces the warning color on the message, replacing any color set from
        // XML, and shows the message.
        if (hasError) {
            bottomLineView.setBackgroundResource(errorBgRes);
            errMsgView.setTextColor(getResources().getColor(R.color.airstar_color_warning));
            errMsgView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the message's space in the layout, so clearing an
            // error does not shift the surrounding views.
            errMsgView.setVisibility(INVISIBLE);
            // When the error is cleared, the line is restored from the current focus, because
            // focus changes made during the error were ignored.
            if (editText.hasFocus()) {
                bottomLineView.setBackgroundResource(focusedBgRes);
            } else {
                bottomLineView.setBackgroundResource(normalBgRes);
            }
        }
    }

    public void setErrMsg(String errMsg) {
        errMsgView.setText(errMsg);
    }

    public void setFaqContent(String faqContent) {
        // Stored only. It is passed to the FAQ listener on the next click.
        this.faqContent = faqContent;
    }

    public void setFaqTitle(String faqTitle) {
        this.faqTitle = faqTitle;
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    /**
     * Hides the badge for non-credit cards. For credit cards with an empty description, the badge
     * is shown but its icon and text keep their previous values.
     */
    public void setTypeInfo(String typeIconUrl, String typeDesc, boolean isCredit) {
        if (isCredit) {
            typeLayout.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(typeDesc)) {
                // The placeholder icon shows while the image loads.
                ImageLoader.with(getContext()).load(typeIconUrl)
                        .placeholder(R.drawable.norlatix_default_icon)
                        .into(typeIconView);
                typeMsgView.setText(typeDesc);
            }
        } else {
            typeLayout.setVisibility(GONE);
        }
    }

    public void setInputEnabled(boolean enabled) {
        // Changing the focus flags with the enabled flag stops a disabled field from being tapped
        // into focus. The text color switches to mark the state.
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        if (enabled) {
            editText.setTextColor(getResources().getColor(R.color.norlatix_home_action_bar_username_text_color));
        } else {
            editText.setTextColor(getResources().getColor(R.color.norlatix_text_color_bind_card_input_hint));
        }
    }

    public boolean isInputEnabled() {
        // The watcher and requestInputFocus both check this to decide whether formatting and
        // focusing apply.
        return editText.isEnabled();
    }

    public boolean isSafeKeyboardEnabled() {
        // Reflects only the XML attribute read at construction, and stays false when the view is
        // created without attributes.
        return useSafeKeyboard;
    }

}
