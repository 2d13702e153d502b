/*
 * Builds one labelled input row of a bind-card form. The constructor reads styled attributes and
 * inflates the row layout. It then configures the input: accepted characters, a length cap, the
 * safe keyboard, and the visibility of the FAQ, support-banks and change-ID-type icons. bindItem
 * stores a FieldItem as the view's tag and syncs the row from it. The text watcher writes each
 * edit back into that tagged item, notifies the TextChangeListener and hides the error tip once
 * the content is acceptable. Clicks on the input are reported to the form's ItemClickListener with
 * the item type's view position.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.FieldItem;
import com.norlatix.common.data.AccessibilityUtils;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.component.edit.SafeEditText;

public class InputItemView extends LinearLayout {
    private String titleText;
    private String errorTipText;
    private String hintText;
    private int maxLength;

    private String characterSet;
    private String faqTitle;
    private String faqContent;
    private boolean useSafeKeyboard;
    private int extendedInputType;
    private boolean showFaq;
    private boolean showSupportBanks;
    private boolean showChangeIdType;
    private boolean enabledFlag;
    private int fontStyle;

    private TextView titleView;
    private TextView errorTipView;
    private TextView identityTipView;
    private SafeEditText inputView;
    private ImageView faqView;
    private View supportBanksView;
    private View changeIdTypeView;

    private BindCardForm.ItemClickListener itemClickListener;
    private BindCardForm.FaqClickListener faqClickListener;
    private TextChangeListener textChangeListener;

    public InputItemView(Context context) {
        this(context, null);
    }

    public InputItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults when an attribute is absent: max length 10, safe keyboard and enabled on,
        // extended input type 0, and every show flag off. The array is recycled once all values
        // are copied into fields.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_BindCard_Item, defStyle, 0);
        titleText = typedArray.getString(R.styleable.Norlatix_BindCard_Item_title);
        errorTipText = typedArray.getString(R.styleable.Norlatix_BindCard_Item_errorTip);
        hintText = typedArray.getString(R.styleable.Norlatix_BindCard_Item_hint);
        maxLength = typedArray.getInt(R.styleable.Norlatix_BindCard_Item_maxLen, 10);
        characterSet = typedArray.getString(R.styleable.Norlatix_BindCard_Item_characterSet);
        faqTitle = typedArray.getString(R.styleable.Norlatix_BindCard_Item_faqTitle);
        faqContent = typedArray.getString(R.styleable.Norlatix_BindCard_Item_faqContent);
        useSafeKeyboard = typedArray.getBoolean(R.styleable.Norlatix_BindCard_Item_useSafeKeyboard, true);
        extendedInputType = typedArray.getInt(R.styleable.Norlatix_BindCard_Item_extendedInputType, 0);
        showFaq = typedArray.getBoolean(R.styleable.Norlatix_BindCard_Item_showFaq, false);
        showSupportBanks = typedArray.getBoolean(R.styleable.Norlatix_BindCard_Item_showSupportBanks, false);
        showChangeIdType = typedArray.getBoolean(R.styleable.Norlatix_BindCard_Item_showChangeIDType, false);
        enabledFlag = typedArray.getBoolean(R.styleable.Norlatix_BindCard_Item_enable, true);
        typedArray.recycle();

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_MiuiDigitFont);
        // -1 is the value used when the attribute is missing, and it is passed unchanged to
        // setFontStyle in initViews.
        fontStyle = attributes.getInt(R.styleable.Norlatix_MiuiDigitFont_miuiFontStyle, -1);
        attributes.recycle();

        initViews();
    }

    /**
     * Uses an absolute pixel size (dip false) so the hint can differ from the input's text size.
     * An empty or null hint leaves any existing hint untouched.
     */
    private void setHintWithSize(String text, int textSizePx) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSizePx, false);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        inputView.setHint(ss);
    }

    /**
     * Runs from the constructor and depends on every attribute field having been read first.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.norlatix_bank_card_info_item, this);

        titleView = findViewById(R.id.title);
        errorTipView = findViewById(R.id.error_tip);
        identityTipView = findViewById(R.id.identity_tip);
        inputView = findViewById(R.id.input);
        faqView = findViewById(R.id.faq);
        supportBanksView = findViewById(R.id.support_banks);
        changeIdTypeView = findViewById(R.id.change_id_type);

        titleView.setText(titleText);
        errorTipView.setText(errorTipText);

        int hintSize = getResources().getDimensionPixelSize(R.dimen.norlatix_bind_card_input_item_hint_size);
        setHintWithSize(hintText, hintSize);

        // With a character set, only those characters are accepted. Without one, the input's own
        // key listener stays in place.
        if (!TextUtils.isEmpty(characterSet)) {
            inputView.setKeyListener(DigitsKeyListener.getInstance(characterSet));
        }
        // Replaces any existing filters with a single length cap, so text longer than maxLength is
        // cut off.
        inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });

        if (useSafeKeyboard) {
            inputView.setupSafeKeyboard(extendedInputType);
        }

        faqView.setVisibility(showFaq ? VISIBLE : GONE);
        supportBanksView.setVisibility(showSupportBanks ? VISIBLE : GONE);
        changeIdTypeView.setVisibility(showChangeIdType ? VISIBLE : GONE);

        setEnabled(enabledFlag);
        inputView.setEnabled(enabledFlag);

        inputView.setFontStyle(fontStyle);
    }

    /**
     * The tag must be set first because setErrorTipVisible and setContent below cast it to
     * FieldItem. The method can run again to rebind the row to another item.
     */
    public void bindItem(final FieldItem item) {
        setTag(item);
        setEnabled(item.isEnable());
        changeIdTypeView.setVisibility(item.isShowSelectTypeView() ? VISIBLE : GONE);
        // The FAQ icon needs all three: the showFaq attribute, the item's own flag and non-empty
        // FAQ content.
        boolean isShowFaqIcon = this.showFaq && item.isShowFaqIcon() && !TextUtils.isEmpty(this.faqContent);
        faqView.setVisibility(isShowFaqIcon ? VISIBLE : GONE);
        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faqClickListener != null) {
                    faqClickListener.onFaqClick(faqTitle, faqContent);
                }
            }
        });
        // An empty item title keeps the title set from the layout attributes.
        if (!TextUtils.isEmpty(item.getTitle())) {
            titleView.setText(item.getTitle());
        }
        // Only card-number items update the support-banks icon; other rows keep the visibility set
        // in initViews.
        if (item.getType() == FieldItem.FieldType.CARD_NUM) {
            supportBanksView.setVisibility(item.isCanShowSupportBanks() ? VISIBLE : GONE);
        }
        setErrorTipVisible(item.isShowErrorTip());

        bindInputListeners(item);
    }

    /**
     * With the safe keyboard, the system soft keyboard is not opened here.
     */
    public void focusInput() {
        if (!inputView.isFocused()) {
            inputView.requestFocus();
        }
        if (!useSafeKeyboard) {
            AppUtils.showSoftKeyboard(getContext(), inputView, true);
        }
    }

    private void bindInputListeners(final FieldItem item) {
        // The watcher is detached before the content is loaded, so filling in the item's own text
        // is not written back or reported as an edit. Detaching also keeps repeated bindings from
        // adding it twice. It is reattached only for enabled items, so a disabled row never
        // updates its item.
        inputView.removeTextChangedListener(textWatcher);
        inputView.setEnabled(item.isEnable());
        if (item.isEnable()) {
            if (item.getFormatType() != null) {
                CardNumUtils.applyCardTypeFormat(inputView, item.getFormatType());
            }
        }
        // Skipping equal text avoids resetting the text and moving the cursor on every rebind.
        if (!TextUtils.equals(inputView.getText(), item.getContent())) {
            setContent(item.getContent());
        }
        if (item.isEnable()) {
            inputView.addTextChangedListener(textWatcher);
        }

        if (useSafeKeyboard) {
            inputView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item.getType().getViewPosition());
                    }
                }
            });
        } else {
            // Returning false leaves normal touch handling to the input. The listener only watches
            // for a short tap.
            inputView.setOnTouchListener(new OnTouchListener() {
                private long mLastDownTime;

                // Counts a press as long if the time since the last ACTION_DOWN reaches the system
                // long-press timeout. Example: with a 500 ms timeout, an up 600 ms after the down
                // reports no item click.
                private boolean isLongPress() {
                    return System.currentTimeMillis() - mLastDownTime >= ViewConfiguration.getLongPressTimeout();
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mLastDownTime = System.currentTimeMillis();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (itemClickListener != null && !isLongPress()) {
                            itemClickListener.onItemClick(item.getType().getViewPosition());
                        }
                    }
                    return false;
                }
            });
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Relies on bindItem having set a FieldItem tag, and keeps that item's content equal
            // to the raw input text.
            FieldItem item = (FieldItem) InputItemView.this.getTag();
            item.setContent(s.toString());

            if (textChangeListener != null) {
                // The field name passed is the item type's string form.
                textChangeListener.onTextChanged(item.getType().toString(), s.toString());
            }

            // This path can only hide the error tip, never show it, and an emptied input leaves
            // the tip as it is. For items with a card format type, the text is formatted for that
            // type first. The tip is hidden only if the formatted number is valid.
            if (item.isShowErrorTip() && !TextUtils.isEmpty(s)) {
                if (item.getFormatType() == null) {
                    setErrorTipVisible(false);
                } else {
                    String inputContent = s.toString();
                    CardNumUtils.CardType type = item.getFormatType();
                    String typedNumber = CardNumUtils.formatByCardType(inputContent, type);
                    if (CardNumUtils.isValidCardNumber(typedNumber, type)) {
                        setErrorTipVisible(false);
                    }
                }
            }
        }
    };

    /**
     * Stores the flag in the tagged item so a later rebind restores it. The title and the error
     * tip take turns, with exactly one of them visible.
     */
    public void setErrorTipVisible(boolean value) {
        ((FieldItem) getTag()).setShowErrorTip(value);
        if (value) {
            titleView.setVisibility(GONE);
            errorTipView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(VISIBLE);
            errorTipView.setVisibility(GONE);
        }
    }

    public void setIdentityTipVisible(boolean value) {
        identityTipView.setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * Only bank-card items have their value reformatted through formatCardNumber; other values are
     * shown as given. A non-empty value also updates the spaced accessibility description and puts
     * the cursor at the end. An empty or null value just clears the text.
     */
    public void setContent(String value) {
        if (TextUtils.isEmpty(value)) {
            inputView.setText("");
        } else {
            CardNumUtils.CardType formatType = ((FieldItem) getTag()).getFormatType();
            String formatContent = formatType == CardNumUtils.CardType.TYPE_BANK_CARD ? CardNumUtils.formatCardNumber(value, CardNumUtils.CardType.TYPE_BANK_CARD) : value;
            inputView.setText(formatContent);
            AccessibilityUtils.setSpacedDescription(inputView, formatContent);
            inputView.setSelection(inputView.getText().length());
        }
    }

    public void setOnItemClickListener(BindCardForm.ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnFaqClickListener(BindCardForm.FaqClickListener listener) {
        faqClickListener = listener;
    }

    public void setSupportBankClickListener(OnClickListener listener) {
        supportBanksView.setOnClickListener(listener);
    }

    public void setChangeIDTypeListener(OnClickListener listener) {
        changeIdTypeView.setOnClickListener(listener);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE){
            AccessibilityUtils.sendFocusEvent(inputView);
        }
    }

    /**
     * Receives the item type name and the raw text after each edit of an enabled, bound row.
     */
    public interface TextChangeListener {
        void onTextChanged(String fieldName,String text);
    }
    public interface FragmentProvider {
        FragmentManager getFragmentManager();
    }
}
