/*
 * Operations of a machine that starts, handles events, jumps to a named state, reports changes and
 * is released.
 */
package com.norlatix.bindcard.statemachine;

public interface StateMachine {

    void start();

    void release();

    void handleEvent(Event event);

    State getCurrentState();

    void setListener(AbstractStateMachine.StateListener listener);

    void goToState(String stateId);

    void addCallback(String id, rx.functions.Action2<State, State> callback);
}
