/*
 * Ties the generic base state to StateHost and the StateHandler contract, built from a host or a
 * parent handler.
 */
package com.norlatix.bindcard.state;

abstract class BaseCardState extends com.norlatix.bindcard.statemachine.BaseState<StateHost> implements StateHandler {

    public BaseCardState(StateHost host) {
        super(host);
    }

    public BaseCardState(StateHandler parent) {
        super(parent);
    }
}
