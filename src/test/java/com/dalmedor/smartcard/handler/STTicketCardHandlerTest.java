package com.dalmedor.smartcard.handler;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalmedor.smartcard.exception.UnProcessableCardException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NFC transit cards: day-pass tickets read by the transit-card handler. */
@RunWith(RobolectricTestRunner.class)
public class STTicketCardHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dayPassesStartFromTheirDefaultBalance() throws Exception {
        // Types "101" and "103" each start from their own default balance constant.
        assertEquals(STTicketCardHandler.ST_ONE_DAY_PASS_DEFAULT_BALANCE,
                new STTicketCardHandler(context, "101").getBalance());
        assertEquals(STTicketCardHandler.ST_THREE_DAY_PASS_DEFAULT_BALANCE,
                new STTicketCardHandler(context, "103").getBalance());
        assertEquals("103", new STTicketCardHandler(context, "103").getCardType());
    }

    @Test(expected = UnProcessableCardException.class)
    public void otherTicketTypesAreRefusedBeforeAnyCommand() throws Exception {
        // Type "102" is refused by selectVerify with UnProcessableCardException before any command
        // goes to the card.
        new STTicketCardHandler(context, "102").selectVerify();
    }
}
