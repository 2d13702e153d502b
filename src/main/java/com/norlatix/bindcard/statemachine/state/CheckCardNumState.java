/*
 * Entry state of card binding. On enter it replaces the model's rows with a single card-number
 * row, and it moves to bank-info checking when the number is ready. For installment payments it
 * hides the supported-banks option and may take its title from the model.
 */
package com.norlatix.bindcard.statemachine.state;

import android.text.TextUtils;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.FieldItem;
import com.norlatix.bindcard.state.StateMachine;
import com.norlatix.bindcard.statemachine.BaseState;
import com.norlatix.bindcard.statemachine.Event;
import com.norlatix.bindcard.statemachine.State;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.wallet.api.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class CheckCardNumState extends BaseState<BindCardModel> implements TransitionHandler{

    public static final String ID = "checkCardNumState";

    /**
     * Content of the card-number row. The model-only constructor leaves it null.
     */
    private String cardNumber;

    public CheckCardNumState(BindCardModel model, String cardNumber) {
        super(model);
        this.cardNumber = cardNumber;
    }

    public CheckCardNumState(BindCardModel model) {
        super(model);
    }

    public CheckCardNumState(State<BindCardModel> state, String cardNumber) {
        super(state);
        this.cardNumber = cardNumber;
    }


    @Override
    public void enter() {

        //构造cardNum的item
        List<FieldItem> items = new ArrayList<>();
        FieldItem item = new FieldItem()
                .setType(FieldItem.FieldType.CARD_NUM)
                .setTitle(getModel().getContext().getString
                        (R.string.norlatix_bind_card_num_title_normal))
                .setContent(cardNumber)
                .setShowFaqIcon(true)
                .setFormatType(CardNumUtils.CardType.TYPE_BANK_CARD)
                .setState(StateMachine.State.STATE_AGREEMENT);

        // This local shadows the field: the installment check uses the model's card number, while
        // the row's content comes from the field.
        String cardNumber = getModel().getCardNumber();
        String title = getModel().getTitle();

        //分期购物的支付流程
        if (ProcessInfo.isInstallmentPay(cardNumber)) {
            // The model's title overrides the default title only when it is not empty.
            item.setCanShowSupportBanks(false);

            //设置title
            if (!TextUtils.isEmpty(title)) {
                item.setTitle(title);
            }
        }

        // Any earlier rows are discarded, because the stored list holds only this row.
        items.add(item);

        ((BindCardModel) getModel()).setItemData(items);
    }

    @Override
    public void exit() {
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public State transition(Event event) {
        // Any other event keeps this instance, which RootStateMachine treats as no transition.
        if (TextUtils.equals(event.getId(), "CARD_NUM_READY")) {
            return new CheckBankInfoState(this);
        }

        return this;
    }
}
