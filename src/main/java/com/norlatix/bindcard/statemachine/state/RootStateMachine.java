/*
 * Card-binding machine that starts in card-number checking and lets the current state choose the
 * next state for each event. goToState can also jump straight to a state by its id.
 */
package com.norlatix.bindcard.statemachine.state;

import android.text.TextUtils;

import com.norlatix.bindcard.statemachine.AbstractStateMachine;
import com.norlatix.bindcard.statemachine.Event;
import com.norlatix.bindcard.statemachine.State;

public class RootStateMachine extends AbstractStateMachine {

    private BindCardModel model;

    //初始检查卡号状态的内容
    private String stateId;

    /**
     * stateId is handed to the initial state as its card number value.
     */
    public RootStateMachine(BindCardModel model, String stateId) {
        this.model = model;
        this.stateId = stateId;
    }

    @Override
    protected boolean isValidState(State state) {
        // Rejects null and the very same instance. A new instance with the same id is accepted, so
        // its enter runs again.
        return super.isValidState(state) &&
                //1)状态不同可以跳转，transitdate新的状态
                (!TextUtils.equals(state.getId(), getCurrentState().getId()) ||
                        //2)状态相同，判断需要刷新状态
                        state != getCurrentState());
    }

    @Override
    protected State createInitialState() {
        return new CheckCardNumState(model, stateId);
    }

    @Override
    public void onRelease() {
        model = null;
    }

    @Override
    protected State resolveState(Event event) {
        // With no current state, or one that is not a TransitionHandler, the result is null, and
        // isValidState then rejects it.
        State currentState = getCurrentState();

        //通过当前状态转换状态
        if (currentState != null &&
                currentState instanceof TransitionHandler) {
            return ((TransitionHandler) currentState).transition(event);
        }

        return null;
    }

    @Override
    public void goToState(String stateId) {
        if (TextUtils.isEmpty(stateId)) {
            return;
        }

        // Unknown ids leave the current state unchanged.
        State state = null;
        if (TextUtils.equals(stateId, CheckCardNumState.ID)) {
            state = new CheckCardNumState(model);
        } else if (TextUtils.equals(stateId, CheckBankInfoState.ID)) {
            state = new CheckBankInfoState(model);
        } else if (TextUtils.equals(stateId, AllInfoReadyState.ID)) {
            state = new AllInfoReadyState(model);
        }

        if (state != null) {
            // Sets the state directly, with no enter, exit or notification. The new state is built
            // with the model-only constructor.
            setCurrentState(state);
        }
    }
}
