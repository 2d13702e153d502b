/*
 * Card-binding state reached once the card info is reported ready. A card-number change goes back
 * to number checking. A card-info or ID-type change rebuilds the info rows through a new
 * CheckBankInfoState.
 */
package com.norlatix.bindcard.statemachine.state;

import android.text.TextUtils;

import com.norlatix.bindcard.statemachine.BaseState;
import com.norlatix.bindcard.statemachine.Event;
import com.norlatix.bindcard.statemachine.State;

public class AllInfoReadyState extends BaseState<BindCardModel> implements TransitionHandler{

    public static final String ID = "allInfoReadyState";

    public AllInfoReadyState(BindCardModel model) {
        super(model);
    }

    public AllInfoReadyState(State<BindCardModel> state) {
        super(state);
    }

    @Override
    public void enter() {
    }

    @Override
    public State transition(Event event) {
        if (TextUtils.equals(event.getId(), "CARD_NUM_CHANGE")) {
            // The new number-check state receives the model's bank code as its card number value.
            return new CheckCardNumState(this, getModel().getBankCode());
        } else if (TextUtils.equals(event.getId(), "CARD_INFO_CHANGE") ||
                TextUtils.equals(event.getId(), "ID_TYPE_CHANGED")) {
            //卡的条件变化
            return new CheckBankInfoState(this);
        }

        // Returning this same instance makes RootStateMachine reject the transition, so nothing
        // exits or enters.
        return this;
    }


    @Override
    public void exit() {

    }

    @Override
    public String getId() {
        return ID;
    }
}
