/*
 * A state with enter and exit hooks, a string id and a model.
 */
package com.norlatix.bindcard.statemachine;

public interface State<M extends StateModel> {

    void enter();
    void exit();

    String getId();

    M getModel();
}
