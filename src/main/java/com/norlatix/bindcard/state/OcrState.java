/*
 * Shows the OCR view alone and hides both card faces and the ID card. It is the machine's first
 * state. Leaving enters the next state at once, and only a transition from itself is refused.
 */
package com.norlatix.bindcard.state;

import android.text.TextUtils;
import android.view.View;

public class OcrState extends BaseCardState {

    public OcrState(StateHost host) {
        super(host);
    }

    @Override
    public String getId() {
        return StateMachine.State.STATE_OCR.toString();
    }

    @Override
    public View getView() {
        return getModel().getOcrView();
    }

    @Override
    public void enter() {
        getView().setVisibility(View.VISIBLE);
        getModel().getCardBackView().setVisibility(View.GONE);
        getModel().getIdCardView().setVisibility(View.GONE);
        getModel().getCardFrontView().setVisibility(View.GONE);
    }

    @Override
    public void exit() {
        getModel().currentState().enter();
    }

    @Override
    public boolean canAccept(StateHandler parent) {
        return !TextUtils.equals(parent.getId(), getId());
    }
}
