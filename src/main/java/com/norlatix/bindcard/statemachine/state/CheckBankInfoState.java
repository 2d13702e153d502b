/*
 * Builds the rows that follow the card number once the card is known: holder name, ID document, an
 * optional validity date and CVV2, and phone. On first entry these rows are appended after the
 * single card-number row. On re-entry, when more rows already exist, only the ID row is swapped to
 * match the current ID type. Events then lead to the ready state, back to number checking, or to a
 * fresh copy of this state.
 */
package com.norlatix.bindcard.statemachine.state;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.FieldItem;
import com.norlatix.bindcard.state.StateMachine;
import com.norlatix.bindcard.statemachine.BaseState;
import com.norlatix.bindcard.statemachine.Event;
import com.norlatix.bindcard.statemachine.State;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.counter.model.BankCard;

import java.util.List;

public class CheckBankInfoState extends BaseState<BindCardModel> implements TransitionHandler{

    public static final String ID = "checkBankInfoState";

    public CheckBankInfoState(BindCardModel model) {
        super(model);
    }

    public CheckBankInfoState(State<BindCardModel> state) {
        super(state);
    }

    @Override
    public void enter() {
        List<FieldItem> items = buildItems(getModel().getCardInfo());
        // A null result means rows already exist beyond the card number, so only the ID row is
        // refreshed.
        if (items == null){
            items = filterIdCardItems(((BindCardModel) getModel()).getItemData());;
        }

        ((BindCardModel) getModel()).setItemData(items);
    }

    private List<FieldItem> filterIdCardItems(List<FieldItem> items) {
        // Example: the default type is a national ID and the list holds an OTHER_ID row at
        // position 2. That row is removed and the new CHINA_ID row is inserted at position 2, so
        // row order is kept.
        FieldItem idCardItem = new IdCardItemBuilder(getModel()).build();

        int chinaIdIndex = FieldItem.indexOfType(items, FieldItem.FieldType.CHINA_ID);
        int otherIdIndex = FieldItem.indexOfType(items, FieldItem.FieldType.OTHER_ID);
        // Only positions above zero are replaced, so the first row is never swapped. When no row
        // of the opposite type is found, the list is returned as it was.
        if (idCardItem.getType() == FieldItem.FieldType.CHINA_ID &&
                otherIdIndex > 0) {
            items.remove(otherIdIndex);
            items.add(otherIdIndex, idCardItem);
        } else if (idCardItem.getType() == FieldItem.FieldType.OTHER_ID &&
                chinaIdIndex > 0) {
            items.remove(chinaIdIndex);
            items.add(chinaIdIndex, idCardItem);
        }

        return items;
    }

    /**
     * @param cardInfo 银行卡的信息
     */
    private List<FieldItem> buildItems(BankCard cardInfo) {
        // Expects at least one row, the card-number row that CheckCardNumState stores on enter.
        List<FieldItem> items = getModel().getItemData();

        if (items.size() > 1) {
            return null;
        }

        Context context = getModel().getContext();
        // With a covered holder name the card-number title includes it; otherwise the plain title
        // is used.
        items.get(0).setTitle(TextUtils.isEmpty(cardInfo.mCoveredName)?
                context.getString(R.string.norlatix_bind_card_num_title_normal) :
                context.getString(R.string.norlatix_bind_card_num_title, cardInfo.mCoveredName));

        //姓名
        items.add(new FieldItem()
                .setType(FieldItem.FieldType.NAME)
                .setState(StateMachine.State.STATE_AGREEMENT)
                .setContent(cardInfo.mCoveredName)
                .setEnable(TextUtils.isEmpty(cardInfo.mCoveredName)));

        // The name row just added is editable only when the card carries no covered name. The ID
        // row follows, with its type chosen by IdCardItemBuilder.
        items.add(new IdCardItemBuilder(getModel()).build());

        //满足条件增加有效期
        if (cardInfo.mNeedValidPeriod) {

            // Validity and CVV2 rows are added only when the card info asks for them, so the list
            // ends with four to six rows.
            items.add(new FieldItem()
                    .setType(FieldItem.FieldType.VALID)
                    .setFormatType(CardNumUtils.CardType.TYPE_VALID_DATE)
                    .setState(StateMachine.State.STATE_VALID_DATE)
                    .setShowFaqIcon(true));
        }

        //满足条件增加CVV2
        if (cardInfo.mNeedCvv2) {
            items.add(new FieldItem()
                    .setType(FieldItem.FieldType.CVV2)
                    .setState(StateMachine.State.STATE_CVV2)
                    .setFormatType(CardNumUtils.CardType.TYPE_CVV2)
                    .setShowFaqIcon(true)
            );
        }

        //手机号
        items.add(new FieldItem()
                .setType(FieldItem.FieldType.PHONE)
                .setShowFaqIcon(true)
                .setState(StateMachine.State.STATE_AGREEMENT)
                .setFormatType(CardNumUtils.CardType.TYPE_PHONE));

        // The phone row comes last. enter then stores this list back through setItemData.
        return items;
    }

    @Override
    public State transition(Event event) {
        //条件发生变化
        if (TextUtils.equals(event.getId(), "CARD_NUM_CHANGE")) {
            // As in AllInfoReadyState, the bank code is passed as the new state's card number
            // value.
            return new CheckCardNumState(this, getModel().getBankCode());
        }

        //卡信息填写完成
        if (TextUtils.equals(event.getId(), "CARD_INFO_READY")) {
            return new AllInfoReadyState(this);
        }

        //ID证件类型发生变化
        if (TextUtils.equals(event.getId(), "ID_TYPE_CHANGED")) {
            // A new instance with the same id passes RootStateMachine's check, so enter runs again
            // and swaps the ID row.
            return new CheckBankInfoState(this);
        }

        return this;
    }


    @Override
    public void exit() {

    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * Builds the ID row from the model's default ID type and its card info.
     */
    private static class IdCardItemBuilder {

        private BindCardModel stateMachine;

        public IdCardItemBuilder(BindCardModel stateMachine) {
            this.stateMachine = stateMachine;
        }

        public FieldItem build() {
            CertType defaultCertType = stateMachine.getIdCardInfo();

            boolean isIdCard = true;
            // With no default type, a national ID row is built.
            if (defaultCertType != null) {
                isIdCard = defaultCertType.isIdCard();
            }

            BankCard cardInfo = stateMachine.getCardInfo();
            // The covered ID number fills the row, which is editable only when that number is
            // empty. The type picker shows when the card supports several ID types.
            FieldItem item = new FieldItem()
                    .setContent(cardInfo.mCoveredIdCard)
                    .setEnable(TextUtils.isEmpty(cardInfo.mCoveredIdCard))
                    .setShowSelectTypeView(cardInfo.isMultiTypeIdCardSupported());

            if (isIdCard) {
                item.setType(FieldItem.FieldType.CHINA_ID)
                        .setFormatType(CardNumUtils.CardType.TYPE_ID_CARD)
                        .setState(StateMachine.State.STATE_ID_CARD);
            } else {
                item.setType(FieldItem.FieldType.OTHER_ID)
                        .setState(StateMachine.State.STATE_AGREEMENT);
            }

            return item;
        }
    }
}
