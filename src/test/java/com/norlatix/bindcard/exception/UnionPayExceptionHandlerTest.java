package com.norlatix.bindcard.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlatix.common.error.ErrorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bind card: a UnionPay refusal reaches the bind-card listener through the error chain. */
@RunWith(RobolectricTestRunner.class)
public class UnionPayExceptionHandlerTest {
    /**
     * The listener writes into an array because a lambda can only change the contents of
     * effectively final locals. Slot 0 gets the summary and slot 1 the URL.
     */
    @Test
    public void unionPayErrorGoesToTheListener() {
        String[] got = new String[2];
        ErrorManager chain = new ErrorManager()
                .addHandler(new UnionPayExceptionHandler((summary, url) -> {
                    got[0] = summary;
                    got[1] = url;
                }));
        // dispatch answers true only when a handler in the chain took the error.
        assertTrue(chain.dispatch(new UnionPayException("refused", "https://bank/open"), null));
        assertEquals("refused", got[0]);
        assertEquals("https://bank/open", got[1]);
    }

    @Test
    public void withoutListenerOrForOtherErrorsTheChainGoesOn() {
        // With a null listener the handler passes the error on, so the chain reports it as not
        // handled.
        ErrorManager chain = new ErrorManager().addHandler(new UnionPayExceptionHandler(null));
        assertFalse(chain.dispatch(new UnionPayException("refused", "u"), null));
        ErrorManager other = new ErrorManager()
                .addHandler(new UnionPayExceptionHandler((s, u) -> { }));
        // An error of another type is not taken, even when a listener is set.
        assertFalse(other.dispatch(new IllegalStateException("x"), null));
    }
}
