/*
 * Slides the ID card in from the screen's right edge while the card front shifts left, so only a
 * strip of the front stays visible; leaving reverses both slides. The shift is computed in the
 * constructor, and because the machine builds a new handler on every lookup, it is recomputed each
 * time. The next state is entered only after the ID card has slid out. Transitions from itself and
 * from OCR are refused.
 */
package com.norlatix.bindcard.state;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.view.IDCardView;
import com.norlatix.common.data.AnimationListenerAdapter;
import com.norlatix.common.data.DeviceInfo;

public class IdCardState extends BaseCardState {

    /**
     * Pixels the card front moves left while the ID card shows; computeShiftDistance sets it.
     */
    private int shiftDistance;

    public IdCardState(StateHost host) {
        super(host);
        computeShiftDistance();
    }

    @Override
    public String getId() {
        return StateMachine.State.STATE_ID_CARD.toString();
    }

    @Override
    public View getView() {
        return getModel().getIdCardView();
    }

    @Override
    public void enter() {
        ((IDCardView)getView()).setName(getModel().getName());
        getView().setVisibility(View.VISIBLE);
        getModel().getCardFrontView().setVisibility(View.VISIBLE);
        getModel().getCardBackView().setVisibility(View.GONE);
        getModel().getOcrView().setVisibility(View.GONE);
        slideIn();
    }

    @Override
    public void exit() {
        slideOut();
    }

    @Override
    public boolean canAccept(StateHandler old) {
        return !TextUtils.equals(old.getId(), getId()) && !TextUtils.equals(old.getId(), StateMachine.State.STATE_OCR.toString());
    }

    private void slideIn() {
        View cardFront = getModel().getCardFrontView();

        int contentWidth = DeviceInfo.getInstance().getScreenWidth();
        // Falls back to 1080 px when no usable screen width is reported, so the ID card still
        // starts off screen.
        if (contentWidth <= 0) {
            contentWidth = 1080;
        }
        Animation idCardAnimation = new TranslateAnimation(contentWidth, 0.0f, 0.0f, 0.0f);
        // Both slides keep their end positions: the ID card stays in place and the front stays
        // shifted.
        idCardAnimation.setFillAfter(true);
        idCardAnimation.setDuration(300);

        // setAnimation only attaches the animation; starting the set below resets the start time
        // of both children, so the two slides begin together.
        getView().setAnimation(idCardAnimation);

        Animation cardFrontAnimation = new TranslateAnimation(0.0f,  -shiftDistance, 0.0f, 0.0f);
        cardFrontAnimation.setFillAfter(true);
        cardFrontAnimation.setDuration(300);
        cardFront.setAnimation(cardFrontAnimation);

        AnimationSet slideInSet = new AnimationSet(true);
        slideInSet.addAnimation(idCardAnimation);
        slideInSet.addAnimation(cardFrontAnimation);
        slideInSet.start();
    }

    private void slideOut() {
        final View idCard = getView();

        int contentWidth = DeviceInfo.getInstance().getScreenWidth();
        if (contentWidth <= 0) {
            contentWidth = 1080;
        }
        Animation idCardAnimation = new TranslateAnimation(0f, contentWidth, 0f, 0f);
        idCardAnimation.setFillAfter(false);
        idCardAnimation.setDuration(300);
        idCardAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Enters the next state before hiding the ID card; switchState has already made
                // the incoming handler current.
                getModel().currentState().enter();
                idCard.setVisibility(View.GONE);
            }
        });
        idCard.startAnimation(idCardAnimation);

        View cardFront = getModel().getCardFrontView();
        Animation cardFrontAnimation = new TranslateAnimation(-shiftDistance,  0.0f, 0.0f, 0.0f);
        // Filling after at offset 0 replaces the earlier fill that held the front shifted left.
        cardFrontAnimation.setFillAfter(true);
        cardFrontAnimation.setDuration(300);


        cardFront.startAnimation(cardFrontAnimation);
    }

    private void computeShiftDistance() {
        View cardFront = getModel().getCardFrontView();
        // Before layout the width is 0, so the view is measured with unbounded specs to get a
        // usable measured width.
        if (cardFront.getWidth() == 0) {
            cardFront.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Assumes the front is centred, and the shift leaves its right edge the dimension's width
        // from the screen's left: screen 1080, width 960 and dimension 40 give margin 60 and shift
        // 980, so the right edge moves from 1020 to 40.
        int marginLeftOfCardFront = (DeviceInfo.getInstance().getScreenWidth() - cardFront.getMeasuredWidth())/2;
        shiftDistance = marginLeftOfCardFront + cardFront.getMeasuredWidth() - getView().getContext().getResources().
                getDimensionPixelSize(R.dimen.norlatix_bind_card_back_card_move_remaind_length);
    }
}
