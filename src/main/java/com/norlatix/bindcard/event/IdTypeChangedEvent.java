/*
 * Event whose getId always returns the fixed identifier ID_TYPE_CHANGED, held in ID.
 */
package com.norlatix.bindcard.event;

import com.norlatix.bindcard.statemachine.Event;

public class IdTypeChangedEvent implements Event {
    public static final String ID = "ID_TYPE_CHANGED";

    @Override
    public String getId() {
        return ID;
    }
}
