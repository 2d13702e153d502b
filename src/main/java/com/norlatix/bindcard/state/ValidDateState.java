/*
 * Card-front state that shows the valid-date section without the agreement section and hides the
 * back, ID card and OCR views. Leaving it enters the next state at once.
 */
package com.norlatix.bindcard.state;

import android.text.TextUtils;
import android.view.View;

import com.norlatix.bindcard.view.CardFrontView;

public class ValidDateState extends BaseCardState {

    public ValidDateState(StateHost host) {
        super(host);
    }

    @Override
    public String getId() {
        return StateMachine.State.STATE_VALID_DATE.toString();
    }

    @Override
    public View getView() {
        return getModel().getCardFrontView();
    }

    @Override
    public void enter() {
        ((CardFrontView)getView()).setAgreementVisible(false).setValidDateVisible(true).setVisibility(View.VISIBLE);
        getModel().getCardBackView().setVisibility(View.GONE);
        getModel().getIdCardView().setVisibility(View.GONE);
        getModel().getOcrView().setVisibility(View.GONE);
    }

    @Override
    public void exit() {
        // Enters the incoming handler, which switchState stores before calling exit.
        getModel().currentState().enter();
    }

    @Override
    public boolean canAccept(StateHandler old) {
        // Refuses transitions from itself and from OCR, so valid date can't follow OCR directly.
        return !TextUtils.equals(old.getId(), getId()) && !TextUtils.equals(old.getId(), StateMachine.State.STATE_OCR.toString());
    }
}
