package com.norlatix.bindcard.event;

import com.norlatix.bindcard.statemachine.Event2;

/**
 * Event whose id is the string constant below; getId always returns it.
 */
public class CardNumChangeEvent implements Event2 {
    public static final String ID = "CARD_NUM_CHANGE";
    @Override
    public String getId() {
        return ID;
    }
}
