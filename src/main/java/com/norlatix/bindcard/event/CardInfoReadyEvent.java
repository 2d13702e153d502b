/*
 * Event whose getId always returns the fixed identifier CARD_INFO_READY, held in ID.
 */
package com.norlatix.bindcard.event;

import com.norlatix.bindcard.statemachine.Event;

public class CardInfoReadyEvent implements Event {
    public static final String ID = "CARD_INFO_READY";

    @Override
    public String getId() {
        return ID;
    }
}
