/*
 * A host-bound state with the view it shows and a transition-acceptance check.
 */
package com.norlatix.bindcard.state;

import android.view.View;

import com.norlatix.bindcard.statemachine.State;

public interface StateHandler extends State<StateHost> {
    View getView();
    boolean canAccept(StateHandler old);
}
