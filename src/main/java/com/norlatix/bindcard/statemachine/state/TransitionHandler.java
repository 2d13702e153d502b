/*
 * Lets a state pick the next state for an event; returning itself means staying put.
 */
package com.norlatix.bindcard.statemachine.state;

import com.norlatix.bindcard.statemachine.Event;
import com.norlatix.bindcard.statemachine.State;

public interface TransitionHandler {
    State transition(Event event);
}
