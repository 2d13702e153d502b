/*
 * Card-front state that shows the agreement section, hides the valid-date section and hides the
 * back, ID card and OCR views. Leaving it enters the next state at once, and it accepts a
 * transition from any state but itself.
 */
package com.norlatix.bindcard.state;

import android.text.TextUtils;
import android.view.View;

import com.norlatix.bindcard.view.CardFrontView;

public class AgreementState extends BaseCardState {

    public AgreementState(StateHost host) {
        super(host);
    }

    @Override
    public String getId() {
        return StateMachine.State.STATE_AGREEMENT.toString();
    }

    @Override
    public View getView() {
        return getModel().getCardFrontView();
    }

    @Override
    public void enter() {
        ((CardFrontView)getView()).setAgreementVisible(true).setValidDateVisible(false)
        .setAgreements(((StateHost)getModel()).getAgreements()).setVisibility(View.VISIBLE);
        getModel().getCardBackView().setVisibility(View.GONE);
        getModel().getIdCardView().setVisibility(View.GONE);
        getModel().getOcrView().setVisibility(View.GONE);
    }

    @Override
    public void exit() {
        // switchState stores the incoming handler before calling exit, so this enters the new
        // state, not this one.
        getModel().currentState().enter();
    }

    @Override
    public boolean canAccept(StateHandler old) {
        return !TextUtils.equals(old.getId(), getId());
    }
}
