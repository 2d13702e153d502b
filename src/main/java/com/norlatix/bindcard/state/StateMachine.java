/*
 * Switches a card-binding page between the OCR, ID card, valid date, CVV and agreement screens;
 * each screen is a handler sharing one host that forwards to the supplied views and data source.
 * An event id becomes an enum constant and a fresh handler. isValidState lets that target refuse
 * the current state through canAccept. switchState stores the new handler before calling the old
 * one's exit, and that exit is what enters the new handler. Handlers are rebuilt on every lookup.
 * Field edits update the views, and emptying the card number sends the machine back to OCR.
 */
package com.norlatix.bindcard.state;

import android.text.TextUtils;
import android.view.View;

import com.norlatix.bindcard.model.FieldItem;
import com.norlatix.bindcard.statemachine.AbstractStateMachine;
import com.norlatix.bindcard.statemachine.Event;
import com.norlatix.bindcard.view.CardBackView;
import com.norlatix.bindcard.view.CardFrontView;
import com.norlatix.bindcard.view.IDCardView;
import com.norlatix.counter.model.Agreement;

import java.util.List;

/**
 * 可以出现在同一个页面中的状态占位对象
 */

public class StateMachine extends AbstractStateMachine {
    public enum State {
        STATE_OCR,
        STATE_ID_CARD,
        STATE_VALID_DATE,
        STATE_CVV2,
        STATE_AGREEMENT
    }

    public interface StateDataSource {
        String getName();
        String getCardNum();
        String getBankLogo();
        List<Agreement> getAgreements();
    }

    public interface CardViews {
        CardFrontView getCardFrontView();
        CardBackView getCardBackView();
        IDCardView getIdCardView();
        View getOcrView();
    }

    private StateDataSource dataSource;
    /**
     * The handler that host.currentState returns; only switchState writes it.
     */
    private StateHandler currentHandler;
    private CardViews views;

    /**
     * One host handed to every handler; each call reads the views and data source through this
     * machine's fields.
     */
    private StateHost host = new StateHost() {
        @Override
        public String getCardNum() {
            return dataSource.getCardNum();
        }

        @Override
        public CardBackView getCardBackView() {
            return views.getCardBackView();
        }

        @Override
        public String getName() {
            return dataSource.getName();
        }

        @Override
        public StateHandler currentState() {
            return currentHandler;
        }

        @Override
        public CardFrontView getCardFrontView() {
            CardFrontView cardFrontView = views.getCardFrontView();
            // Re-applies the data source's bank logo each time any state fetches the card front.
            cardFrontView.setBankLogo(getBankLogo());
            return cardFrontView;
        }

        @Override
        public String getBankLogo() {
            return dataSource.getBankLogo();
        }

        @Override
        public List<Agreement> getAgreements() {
            return dataSource.getAgreements();
        }

        @Override
        public View getOcrView() {
            return views.getOcrView();
        }

        @Override
        public IDCardView getIdCardView() {
            return views.getIdCardView();
        }
    };

    public StateMachine(CardViews cardViews, StateDataSource stateDataSource) {
        this.views = cardViews;
        this.dataSource = stateDataSource;
    }

    /**
     * Resets view content only; the current state and handler stay as they are.
     */
    public void clearViews() {
        views.getCardFrontView().reset();
        views.getCardBackView().reset();
        views.getIdCardView().clearText();
    }

    @Override
    public void goToState(String state) {
        // An empty id yields null and is ignored; an id naming no enum constant makes valueOf
        // throw IllegalArgumentException.
        StateHandler handler = stateForId(state);
        if (handler != null) {
            setCurrentState(handler);
        }
    }


    @Override
    protected com.norlatix.bindcard.statemachine.State createInitialState() {
        return createHandler(StateMachine.State.STATE_OCR);
    }

    @Override
    protected com.norlatix.bindcard.statemachine.State resolveState(Event event) {
        // The event id must equal an enum constant name, as goTo supplies; for any other id
        // valueOf throws IllegalArgumentException.
        return createHandler(State.valueOf(event.getId()));
    }

    @Override
    protected boolean isValidState(com.norlatix.bindcard.statemachine.State state) {
        StateHandler oldState = (StateHandler)getCurrentState();
        if (oldState == null) {
            return super.isValidState(state);
        } else {
            // A fresh handler for the target decides: with OCR current, a STATE_CVV2 target is
            // refused by CvvState and STATE_AGREEMENT is accepted.
            return stateForId(state.getId()).canAccept(oldState);
        }
    }

    private StateHandler stateForId(String state) {
        if (TextUtils.isEmpty(state)) {
            return null;
        }

        return createHandler(StateMachine.State.valueOf(state));
    }

    @Override
    protected void switchState(com.norlatix.bindcard.statemachine.State oldState, com.norlatix.bindcard.statemachine.State newState) {
        // Order matters: each exit calls host.currentState().enter(), so setting currentHandler
        // after exit would enter the old handler instead.
        currentHandler = stateForId(newState.getId());
        oldState.exit();
    }

    private StateHandler createHandler(StateMachine.State state) {
        StateHandler handler = null;

        // All five constants are covered, so any constant yields a handler.
        switch (state) {
            case STATE_OCR:
                handler = new OcrState(host);
                break;
            case STATE_CVV2:
                handler = new CvvState(host);
                break;
            case STATE_ID_CARD:
                handler = new IdCardState(host);
                break;
            case STATE_VALID_DATE:
                handler = new ValidDateState(host);
                break;
            case STATE_AGREEMENT:
                handler = new AgreementState(host);
                break;
        }

        return handler;
    }

    public void goTo(State id) {
        // Wrapping the enum name lets resolveState map it back, so STATE_CVV2 becomes a new
        // CvvState.
        handleEvent(new StateIdEvent(id.toString()));
    }

    private class StateIdEvent implements Event {

        private String id;

        StateIdEvent(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    /**
     * Field ids are compared with FieldType names, and unknown ids are ignored.
     */
    public void onFieldChanged(String fieldId, String value) {
        if (TextUtils.equals(fieldId, FieldItem.FieldType.CARD_NUM.toString())) {
            views.getCardFrontView().setCardNum(value);
            // Clearing the card number requests OCR, and every state's canAccept allows that
            // except OCR's own.
            if (TextUtils.isEmpty(value)) {
                goTo(StateMachine.State.STATE_OCR);
            }
        } else if (TextUtils.equals(fieldId, FieldItem.FieldType.CHINA_ID.toString())) {
            views.getIdCardView().setIdCardNumber(value);
        } else if (TextUtils.equals(fieldId, FieldItem.FieldType.VALID.toString())) {
            views.getCardFrontView().setValidDate(value);
        } else if (TextUtils.equals(fieldId, FieldItem.FieldType.CVV2.toString())) {
            views.getCardBackView().setCvv2(value);
        }
    }
}
