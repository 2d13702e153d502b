package com.norlatix.bindcard.event;

import com.norlatix.bindcard.statemachine.Event2;

/**
 * Event whose id is the string constant below; getId always returns it.
 */
public class IdTypeChangedEvent implements Event2 {
    public static final String ID = "ID_TYPE_CHANGED";

    @Override
    public String getId() {
        return ID;
    }
}
