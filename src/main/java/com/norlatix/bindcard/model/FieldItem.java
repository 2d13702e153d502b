/*
 * Describes one input row of a card form: its field type, title, content, state machine state and
 * display switches, set through chained setters that return the same item. isValid decides from
 * the content whether the row is complete, using card-number format rules when a format type is
 * set. indexOfType finds a row by field type in a list.
 */
package com.norlatix.bindcard.model;

import android.text.TextUtils;

import com.norlatix.bindcard.state.StateMachine;
import com.norlatix.common.data.CardNumUtils;

import java.io.Serializable;
import java.util.List;

public class FieldItem implements Serializable {
    private FieldType mType;
    private String mTitle;
    private String mContent;
    private StateMachine.State mState;
    /**
     * Starts true, as does mIsEnable; the other display switches start false.
     */
    private boolean mCanShowSupportBanks = true;
    private CardNumUtils.CardType mFormatType;
    private boolean mIsEnable = true;
    private boolean mShowSelectTypeView;

    private boolean mShowFaqIcon = false;
    private boolean mShowErrorTip = false;

    public FieldItem setType(FieldType type) {
        this.mType = type;
        return this;
    }


    public FieldItem setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * Never returns null, so isValid and callers can read the content without a null check.
     */
    public String getContent() {
        return mContent == null ? "" : mContent;
    }

    public CardNumUtils.CardType getFormatType() {
        return mFormatType;
    }

    public FieldItem setShowSelectTypeView(boolean showSelectTypeView) {
        this.mShowSelectTypeView = showSelectTypeView;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }


    public FieldType getType() {
        return mType;
    }


    public boolean isEnable() {
        return mIsEnable;
    }

    public boolean isShowErrorTip() {
        return mShowErrorTip;
    }

    public boolean isShowFaqIcon() {
        return mShowFaqIcon;
    }

    public boolean isShowSelectTypeView() {
        return mShowSelectTypeView;
    }

    public FieldItem setContent(String content) {
        this.mContent = content;
        return this;
    }

    public FieldItem setEnable(boolean enable) {
        this.mIsEnable = enable;
        return this;
    }

    public FieldItem setShowErrorTip(boolean showErrorTip) {
        this.mShowErrorTip = showErrorTip;
        return this;
    }

    public FieldItem setShowFaqIcon(boolean showFaqIcon) {
        this.mShowFaqIcon = showFaqIcon;
        return this;
    }

    public StateMachine.State getState() {
        return mState;
    }

    public boolean isCanShowSupportBanks() {
        return mCanShowSupportBanks;
    }

    /**
     * A disabled row always counts as valid. With a format type, the separators for that type are
     * removed before the format check. Without one, any non-empty content passes; for example, " "
     * is valid but "" is not.
     */
    public boolean isValid() {
        if (!isEnable()) {
            return true;
        }

        if (getFormatType() != null) {
            return CardNumUtils.isValidFormat(CardNumUtils.removeSeparators(getContent(), getFormatType()), getFormatType());
        } else {
            return !TextUtils.isEmpty(getContent());
        }
    }

    public FieldItem setCanShowSupportBanks(boolean canShowSupportBanks) {
        this.mCanShowSupportBanks = canShowSupportBanks;
        return this;
    }

    public FieldItem setFormatType(CardNumUtils.CardType formatType) {
        this.mFormatType = formatType;
        return this;
    }

    public FieldItem setState(StateMachine.State state) {
        this.mState = state;
        return this;
    }

    /**
     * Returns the index of the first row with that type, or -1 when none matches; the identity
     * comparison is exact for enum constants.
     */
    public static int indexOfType(List<FieldItem> items, FieldType type) {
        for (int i = 0; i < items.size(); i++) {
            if (type == items.get(i).getType()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each constant carries a fixed view position from 0 to 6, in the order the constants are
     * declared.
     */
    public enum FieldType {
        CARD_NUM(0), NAME(1), CHINA_ID(2), OTHER_ID(3), VALID(4),
        CVV2(5), PHONE(6);

        private int viewPosition;

        FieldType(int viewPosition) {
            this.viewPosition = viewPosition;
        }

        public int getViewPosition() {
            return viewPosition;
        }
    }
}
