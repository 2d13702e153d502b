/*
 * Base for states that share one model. The copy constructor lets a new state reuse the model of
 * the state it replaces.
 */
package com.norlatix.bindcard.statemachine;

public abstract class BaseState<M extends StateModel> implements State<M>{

    private M model;

    public BaseState(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    public BaseState(State<M> state) {
        model = state.getModel();
    }
}
