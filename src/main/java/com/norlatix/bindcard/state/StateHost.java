/*
 * Gathers card views, card data and the model with the current handler.
 */
package com.norlatix.bindcard.state;

import com.norlatix.bindcard.statemachine.StateModel;

interface StateHost extends StateMachine.CardViews, StateMachine.StateDataSource,StateModel {
    StateHandler currentState();
}
