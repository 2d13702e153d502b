/*
 * Builds a card-number entry row: an inflated layout holding a SafeEditText plus optional camera,
 * FAQ and clear buttons, an error line and a card-type badge, all configured from XML attributes
 * in applyAttributes. Typed text passes through textWatcher, which switches between hint and text
 * sizes, reformats the text with CardNumUtils when a formatterType is set, then notifies the
 * TextChangeListener. Focus changes come either from a system focus listener or, in safe-keyboard
 * mode, from a listener registered with ComponentRegistry while the view is attached. Button
 * clicks are passed to the host through the listener interfaces, each guarded by a null check.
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
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.component.edit.SafeEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class NewInputNumberView extends LinearLayout {
    private static final String TAG = "InputNumberView";

    private SafeEditText editText;
    private View cameraView;
    private View faqView;
    private View clearView;
    private View inputWrapper;

    private View typeLayout;
    private ImageView typeIconView;
    private TextView typeMsgView;

    /**
     * Background resources for the input wrapper, read in applyAttributes; setNormalStyle and
     * setHighlightStyle apply the first two.
     */
    private int bottomLineNormalBg;
    private int bottomLineActiveBg;
    private int bottomLineErrorBg;

    private boolean errMsgShown;
    private TextView errMsgView;
    /**
     * When non-null, typed text is reformatted for this card type; null leaves input as typed.
     */
    private CardNumUtils.CardType formatterType;
    /**
     * Last formatted string, compared so the field is rewritten only when the formatted result
     * changes; it starts null, so the first formatted result always differs.
     */
    private String formattedText;
    private ClearClickListener clearListener;
    private CameraClickListener cameraListener;

    /**
     * Pixel sizes swapped by textWatcher: hintTextSize while the field is empty, textSize once it
     * holds text.
     */
    private int hintTextSize;
    private int textSize;

    private TextChangeListener textChangeListener;
    private EditTextFocusListener focusChangeListener;
    /**
     * Set once in applyAttributes and decides both which focus listener is used and how focusInput
     * raises a keyboard; it stays false when the view is created without attributes.
     */
    private boolean useSafeKeyboard;
    private FaqClickListener faqListener;
    /**
     * Passed unchanged to FaqClickListener on FAQ clicks; filled from XML or from the setFaqTitle
     * and setFaqContent setters.
     */
    private String faqTitle;
    private String faqContent;

    public interface ClearClickListener {
        void onClearClick(NewInputNumberView view);
    }

    public interface CameraClickListener {
        void onCameraClick(NewInputNumberView view);
    }

    public interface FaqClickListener {
        void onFaqClick(String title, String content);
    }

    public interface EditTextFocusListener {
        void onEditTextFocusChange(NewInputNumberView view, View et, boolean hasFocus);
    }

    public interface TextChangeListener {
        void onTextChanged(NewInputNumberView view, EditText et, String text);
    }

    public NewInputNumberView(Context context) {
        this(context, null);
    }

    public NewInputNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so inflation and attribute handling run exactly once per view.
     */
    public NewInputNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment so the registry reaches this view only while it is
        // attached; onDetachedFromWindow removes it again.
        if (useSafeKeyboard) {
            ComponentRegistry.register(safeFocusListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered in either mode, so this call also runs when useSafeKeyboard is false.
        ComponentRegistry.unregister(safeFocusListener);
        super.onDetachedFromWindow();
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true adds the children to this layout and returns this same
        // layout as view.
        View view = LayoutInflater.from(context).inflate(R.layout.norlatix_item_new_input_number,
                this, true);
        editText = view.findViewById(R.id.et_number_input_number_item);
        cameraView = view.findViewById(R.id.rl_camera_input_number_item);
        faqView = view.findViewById(R.id.rl_faq_input_number_item);
        clearView = view.findViewById(R.id.rl_clear_input_number_item);
        errMsgView = view.findViewById(R.id.tv_err_msg_input_number_item);
        inputWrapper = view.findViewById(R.id.rl_input_wrapper_input_number_item);

        typeLayout = view.findViewById(R.id.ll_type_input_number_item);
        typeIconView = view.findViewById(R.id.im_type_input_number_icon);
        typeMsgView = view.findViewById(R.id.tv_type_input_number_msg);

        // The watcher is added before attributes are applied, so every later text change goes
        // through size switching and formatting.
        editText.addTextChangedListener(textWatcher);

        // Defaults are read first so a view built without attributes still has usable sizes for
        // textWatcher.
        hintTextSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_hint_text_size);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_text_size);
        applyAttributes(context, attrs);

        // Each click handler logs, calls its listener only when one is set, then reports the click
        // to the Sensors analytics helper.
        cameraView.setOnClickListener(v -> {
            WalletLogger.debug(TAG, "camera view clicked");
            if (cameraListener != null) {
                cameraListener.onCameraClick(NewInputNumberView.this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        faqView.setOnClickListener(v -> {
            WalletLogger.debug(TAG, "faq view clicked");
            if (faqListener != null) {
                faqListener.onFaqClick(faqTitle, faqContent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        clearView.setOnClickListener(v -> {
            WalletLogger.debug(TAG, "clear view clicked");

            if (clearListener != null) {
                clearListener.onClearClick(NewInputNumberView.this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // With null attrs nothing below runs: the safe keyboard stays off, no focus listener is
        // installed and the buttons keep the layout's visibility.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_BindCard_InputNumItem);
            // The safe keyboard defaults to on when the attribute is missing.
            useSafeKeyboard = a.getBoolean(R.styleable
                    .Norlatix_BindCard_InputNumItem_useSafeKeyboard, true);
            WalletLogger.debug(TAG, "use safe keyboard : " + useSafeKeyboard);

            if (useSafeKeyboard) {
                // Input type passed to setupSafeKeyboard; 0 when the attribute is unset.
                int extendedInputType = a.getInt(R.styleable
                        .Norlatix_BindCard_InputNumItem_extendedInputType, 0);
                editText.setupSafeKeyboard(extendedInputType);
                ComponentRegistry.register(safeFocusListener);
            } else {
                // Without the safe keyboard, focus is observed directly on the field.
                editText.setOnFocusChangeListener(systemFocusListener);
            }

            String inputNumCharacterSet = a.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumCharacterSet);
            if (!TextUtils.isEmpty(inputNumCharacterSet)) {
                // Limits the accepted characters to those in the attribute string; a missing or
                // empty set keeps the field's current key listener.
                editText.setKeyListener(DigitsKeyListener.getInstance(inputNumCharacterSet));
            }

            int inputMaxLen = a.getInteger(R.styleable.Norlatix_BindCard_InputNumItem_inputNumMaxLen, -1);
            // Unset (-1) and 0 both skip the limit; a positive value such as 23 replaces the
            // field's input filters with one LengthFilter capping input at 23 characters.
            if (inputMaxLen > 0) {
                editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(inputMaxLen) });
            }

            int height = a.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHeight, -1);
            // Only a positive height overrides the wrapper's height from the layout.
            if (height > 0) {
                ViewGroup.LayoutParams lp = inputWrapper.getLayoutParams();
                lp.height = height;
                inputWrapper.setLayoutParams(lp);
            }

            String hint = a.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHint);
            editText.setHint(hint);

            int hintTextColor = a.getColor(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHintColor, -1);
            // Only a hint color set in XML is applied; otherwise the default hint color is used.
            if (a.hasValue(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHintColor)) {
                editText.setHintTextColor(hintTextColor);
            } else {
                editText.setHintTextColor(this.getResources().getColor(R.color.norlatix_color_input_hint));
            }

            int textDimen = a.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputHintTextSize, -1);
            // A zero or missing size falls back to the default hint dimension.
            if (textDimen > 0) {
                hintTextSize = textDimen;
            } else {
                hintTextSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_hint_text_size);
            }
            // The field starts empty, so it is first sized with the hint size; textWatcher moves
            // to textSize once text appears.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);


            // Only stored here; textWatcher applies it when the field holds text.
            textDimen = a.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputTextSize, -1);
            if (textDimen > 0) {
                textSize = textDimen;
            } else {
                textSize = context.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_text_size);
            }

            int textColor = a.getColor(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputTextColor, -1);
            // Without this attribute the text color stays as the layout defines it.
            if (a.hasValue(R.styleable.Norlatix_BindCard_InputNumItem_inputNumInputTextColor)) {
                editText.setTextColor(textColor);
            }

            // Each bottom-line background is a resource id, falling back to the given color
            // resource when the attribute is unset.
            bottomLineNormalBg = a.getResourceId(R.styleable.Norlatix_BindCard_InputNumItem_inputNumBottomLineBgNormal, R.color.norlatix_home_action_bar_username_text_color_alpha);
            bottomLineActiveBg = a.getResourceId(R.styleable.Norlatix_BindCard_InputNumItem_inputNumBottomLineBgNormal, R.color.airstar_color_blue);
            bottomLineErrorBg = a.getResourceId(R.styleable.Norlatix_BindCard_InputNumItem_inputNumBottomLineBgNormal, R.color.airstar_color_warning);


            String errMsg = a.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgText);
            // Only the error text is set here; its visibility is left to the layout and
            // setErrMsgWarning.
            errMsgView.setText(errMsg);

            textDimen = a.getDimensionPixelSize(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgTextSize, -1);
            if (textDimen > 0) {
                errMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
            } else {
                errMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_num_item_err_msg_size));
            }

            textColor = a.getColor(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgTextColor, -1);
            if (a.hasValue(R.styleable.Norlatix_BindCard_InputNumItem_inputNumErrMsgTextColor)) {
                errMsgView.setTextColor(textColor);
            } else {
                errMsgView.setTextColor(this.getResources().getColor(R.color.airstar_color_warning));
            }

            // Each of the three buttons is GONE unless its attribute is true.
            boolean showFaq = a.getBoolean(R.styleable.Norlatix_BindCard_InputNumItem_inputNumShowFaq, false);
            faqView.setVisibility(showFaq ? View.VISIBLE : View.GONE);

            boolean showClear = a.getBoolean(R.styleable.Norlatix_BindCard_InputNumItem_inputNumShowClear, false);
            clearView.setVisibility(showClear ? View.VISIBLE : View.GONE);

            boolean showCamera = a.getBoolean(R.styleable.Norlatix_BindCard_InputNumItem_inputNumShowCamera, false);
            cameraView.setVisibility(showCamera ? View.VISIBLE : View.GONE);


            faqTitle = a.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumFaqTitle);
            faqContent = a.getString(R.styleable.Norlatix_BindCard_InputNumItem_inputNumFaqContent);

            // Recycled after the last read, since the TypedArray must not be used once recycled.
            a.recycle();
        }
    }

    /**
     * Does nothing on a disabled field; otherwise focuses it, moves the caret to the end of the
     * text (after 19 characters it sits at index 19) and raises the safe keyboard through
     * ComponentRegistry or the system soft keyboard.
     */
    public void focusInput() {
        if (isInputEnabled()) {
            editText.requestFocus();
            editText.setSelection(editText.getText().toString().length());

            if (useSafeKeyboard) {
                ComponentRegistry.setKeyboardVisible(true);
            } else {
                AppUtils.showSoftKeyboard(getContext(), editText, true);
            }
        }
    }

    //----------------Start:Some get set Methods ---------------//

    public void setClearClickListener(ClearClickListener listener) {
        clearListener = listener;
    }

    public void setCameraClickListener(CameraClickListener listener) {
        cameraListener = listener;
    }

    public void setErrMsg(int resId) {
        errMsgView.setText(resId);
    }

    public void setErrMsg(String msg) {
        errMsgView.setText(msg);
    }

    public void setErrMsgViewVisibility(int visibility) {
        errMsgView.setVisibility(visibility);
    }

    public void setInputHint(int resId) {
        editText.setHint(resId);
    }

    public void setInputHint(String resId) {
        editText.setHint(resId);
    }

    public void setInputText(int textId) {
        editText.setText(textId);
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    /**
     * Clearing the text triggers textWatcher, so formatting starts again from an empty field under
     * the new type.
     */
    public void setFormatterType(CardNumUtils.CardType formatterType) {
        this.formatterType = formatterType;
        setInputText("");
    }

    public void setInputSelection(int index) {
        editText.setSelection(index);
    }

    public void setOnEditTextFocusChangeListener(EditTextFocusListener l) {
        focusChangeListener = l;
    }

    public void setOnTextChangeListener(TextChangeListener l) {
        textChangeListener = l;
    }

    public void setFaqClickListener(FaqClickListener l) {
        faqListener = l;
    }

    public void setFaqContent(String faqContent) {
        this.faqContent = faqContent;
    }

    public void setFaqContent(int resId) {
        setFaqContent(getResources().getString(resId));
    }

    public void setFaqTitle(String faqTitle) {
        this.faqTitle = faqTitle;
    }

    public void setFaqTitle(int resId) {
        setFaqTitle(getResources().getString(resId));
    }

    //----------------End:Some get set Methods ---------------//



    /*
     * View.OnFocusChangeListener is used when not use safe keyboard
     */
    private OnFocusChangeListener systemFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View editText, boolean hasFocus) {
            WalletLogger.debug(TAG, "system Keyboard onFocusChange hasFocus : " + hasFocus);
            if (focusChangeListener != null) {
                focusChangeListener.onEditTextFocusChange(NewInputNumberView.this, editText, hasFocus);
            }

            onInputFocusChanged(hasFocus);
        }
    };

    /*
     * ComponentRegistry.SafeFocusChangeListener is used when use safe keyboard
     */
    private ComponentRegistry.SafeFocusChangeListener safeFocusListener = new ComponentRegistry
            .SafeFocusChangeListener() {
        @Override
        public void onFocusChange(View editText, boolean focus) {

            WalletLogger.debug(TAG, "safe keyboard onFocusChange hasFocus : " + focus);
            if (focusChangeListener != null) {
                focusChangeListener.onEditTextFocusChange(NewInputNumberView.this, editText, focus);
            }

            if (editText == NewInputNumberView.this.editText) {
                onInputFocusChanged(focus);
            }

        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            WalletLogger.debug(TAG, "afterTextChanged");

            // An empty field shows the hint, so it uses the hint size; any text switches to the
            // text size.
            if (editable.length() == 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
            } else {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // Disabled fields are not reformatted, so text set while disabled stays as given.
            if (isInputEnabled()) {
                formatText(editable.toString());
            }

            // The host is notified after formatting, with the editable's contents at that point.
            if (textChangeListener != null) {
                textChangeListener.onTextChanged(NewInputNumberView.this, editText, editable.toString());
            }

            // Refreshes the accessibility description from the field's current text on every
            // change.
            AccessibilityUtils.setSpacedDescription(editText, editText.getText().toString());
        }
    };

    /**
     * Computes the formatted form first and rewrites the field only when it differs from the
     * cached one; the watcher is detached around formatEditText so the edits that call makes don't
     * re-enter afterTextChanged.
     */
    private void formatText(String text) {
        if (formatterType != null) {
            String textAfterFormat = CardNumUtils.format(text, formatterType);
            if (!textAfterFormat.equals(formattedText)) {
                formattedText = textAfterFormat;
                editText.removeTextChangedListener(textWatcher);
                CardNumUtils.formatEditText(editText, formatterType);
                editText.addTextChangedListener(textWatcher);
            }
        }
    }

    private void onInputFocusChanged(boolean hasFocus) {
        // Intentionally empty.
    }

    public void setCameraVisible(boolean visible) {
        cameraView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFaqVisible(boolean visible) {
        faqView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClearVisible(boolean visible) {
        clearView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Disabling uses INVISIBLE rather than GONE, so the error line keeps its space and the layout
     * doesn't shift; enabling also forces the warning color over any XML color.
     */
    public void setErrMsgWarning(boolean enabled) {
        this.errMsgShown = enabled;
        if (enabled) {
            errMsgView.setTextColor(getResources().getColor(R.color.airstar_color_warning));
            errMsgView.setVisibility(View.VISIBLE);
        } else {
            errMsgView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passing false leaves the current background unchanged; only true applies the normal bottom
     * line.
     */
    public void setNormalStyle(boolean enabled) {
        if (enabled) {
            inputWrapper.setBackgroundResource(bottomLineNormalBg);
        }
    }

    /**
     * As with setNormalStyle, false leaves the background as it is.
     */
    public void setHighlightStyle(boolean enabled) {
        if (enabled) {
            inputWrapper.setBackgroundResource(bottomLineActiveBg);
        }
    }

    public int getClearViewVisibility() {
        return clearView.getVisibility();
    }

    public boolean isSafeKeyboardUsed() {
        return useSafeKeyboard;
    }

    public SafeEditText getEditText() {
        return editText;
    }

    /**
     * Raw length, whitespace included, unlike getInputText, which trims.
     */
    public int getInputLength() {
        return editText.length();
    }

    public String getInputText() {
        return editText.getText().toString().trim();
    }

    /**
     * Disabling also blocks focus, and because textWatcher and focusInput check isInputEnabled, it
     * stops formatting and keyboard requests; the text color marks the state.
     */
    public void setInputEnabled(boolean enabled) {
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
        return editText.isEnabled();
    }

    /**
     * When visible but type is empty, the badge is shown with whatever icon and text it already
     * had; the url is loaded only for a non-empty type.
     */
    public void setTypeInfo(String url, String type, boolean visible) {
        if (visible) {
            typeLayout.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(type)) {
                ImageLoader.with(getContext())
                        .load(url)
                        .placeholder(R.drawable.norlatix_default_icon)
                        .into(typeIconView);
                typeMsgView.setText(type);
            }
        } else {
            typeLayout.setVisibility(GONE);
        }
    }
}
