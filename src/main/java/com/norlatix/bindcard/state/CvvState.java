/*
 * Shows the card back for CVV entry, labelled with the card number's tail, by flipping the front
 * away and the back in. Leaving flips the back out and the front in. Only when that second flip
 * ends does it enter the machine's current state, so the next state's setup waits about 500 ms.
 * Transitions from itself and from OCR are refused.
 */
package com.norlatix.bindcard.state;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.norlatix.bindcard.view.CardBackView;
import com.norlatix.common.data.AnimationListenerAdapter;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.animation.FlipAnimation;

public class CvvState extends BaseCardState {


    public CvvState(StateHost host) {
        super(host);
    }

    @Override
    public String getId() {
        return StateMachine.State.STATE_CVV2.toString();
    }

    @Override
    public View getView() {
        return getModel().getCardBackView();
    }

    @Override
    public void enter() {
        String cardNum = getModel().getCardNum();
        // Stays null for an empty or null card number, so tailOf is only called with a non-empty
        // string.
        String tailNum = null;
        if (!TextUtils.isEmpty(cardNum)) {
            tailNum = AppUtils.tailOf(cardNum, 4);
        }

        ((CardBackView)getView()).setTailNumber(tailNum);

        getModel().getIdCardView().setVisibility(View.GONE);
        getModel().getOcrView().setVisibility(View.GONE);
        flipToCvv();

    }

    @Override
    public void exit() {
        flipToCardFront();
    }

    @Override
    public boolean canAccept(StateHandler old) {
        // CVV therefore can't follow OCR directly, but any other state, such as valid date, may
        // lead to it.
        return !TextUtils.equals(old.getId(), getId()) && !TextUtils.equals(old.getId(), StateMachine.State.STATE_OCR.toString());
    }

    private void flipToCvv() {
        final View frontView = getModel().getCardFrontView();
        frontView.setVisibility(View.VISIBLE);
        final View backView = getView();

        // Integer division happens before widening, and the pivot sits at one third of the height:
        // 900 by 600 gives 450 and 200, and a view not yet laid out gives 0 and 0.
        float centerX = frontView.getWidth()/2;
        float centerY = frontView.getHeight()/3;
        FlipAnimation flipOutAnimation = new FlipAnimation(frontView.getContext(), 0.f, -90.f, centerX, centerY, 150.0f, true);
        flipOutAnimation.setDuration(300);
        flipOutAnimation.setAxis(2);
        // The front becomes GONE when this ends, so it must not keep its turned-away transform for
        // the next time it is shown.
        flipOutAnimation.setFillAfter(false);
        flipOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Swapping visibility only here keeps the back hidden until the front has fully
                // turned away; the 300 ms out and 200 ms in make one 500 ms flip.
                frontView.setVisibility(View.GONE);
                backView.setVisibility(View.VISIBLE);
                FlipAnimation flipInAnim = new FlipAnimation(backView.getContext(), 90.0f, 0, centerX, centerY, 150.0f, false);
                flipInAnim.setDuration(200);
                flipInAnim.setAxis(2);
                // The back stays on screen, so unlike the out turn it keeps its end transform.
                flipInAnim.setFillAfter(true);
                backView.startAnimation(flipInAnim);
            }
        });

        frontView.startAnimation(flipOutAnimation);
    }

    private void flipToCardFront() {
        final View backView = getView();

        float centerX = backView.getWidth()/2;
        float centerY = backView.getHeight()/3;
        FlipAnimation flipOutAnimation = new FlipAnimation(backView.getContext(), 0.f, 90.f, centerX, centerY, 150.0f, true);
        flipOutAnimation.setDuration(300);
        flipOutAnimation.setAxis(2);
        flipOutAnimation.setFillAfter(false);
        flipOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                final View frontView = getModel().getCardFrontView();
                frontView.setVisibility(View.VISIBLE);
                // Hides the back only after it has turned away, mirroring the swap in flipToCvv.
                CvvState.this.getView().setVisibility(View.GONE);
                FlipAnimation flipInAnim = new FlipAnimation(frontView.getContext(), -90.0f, 0, centerX, centerY, 150.0f, false);
                flipInAnim.setDuration(200);
                flipInAnim.setAxis(2);
                flipInAnim.setFillAfter(false);
                flipInAnim.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // switchState has already stored the incoming handler, so this enters the
                        // new state once the front has fully returned.
                        getModel().currentState().enter();
                    }
                });
                frontView.startAnimation(flipInAnim);

            }
        });

        backView.startAnimation(flipOutAnimation);
    }
}
