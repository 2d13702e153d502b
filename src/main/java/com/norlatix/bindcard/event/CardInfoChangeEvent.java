/*
 * Event whose getId always returns the fixed identifier CARD_INFO_CHANGE, held in ID.
 */
package com.norlatix.bindcard.event;

import com.norlatix.bindcard.statemachine.Event;

public class CardInfoChangeEvent implements Event {
    public static final String ID = "CARD_INFO_CHANGE";

    @Override
    public String getId() {
        return ID;
    }
}
