package com.norlatix.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The cashier's pay channels: found by the name the server gives, and the wallet counter's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    @Test
    public void theCashierFindsItsChannelsByName() {
        ChannelManager manager = ChannelManager.get();
        assertTrue(manager.getChannel("NORLATIX") instanceof NorlatixChannel);
        assertTrue(manager.getChannel("XIAOMI_FQ") instanceof XmTermChannel);
        assertTrue(manager.getChannel("NORLATIX_CREDIT_CARD_FQ") instanceof CreditCardInstallmentChannel);
        // NFC pay is offered last, and only when asked for.
        assertTrue(manager.getSupportChannel(true).endsWith(",NORLATIX_NFC"));
        assertTrue(!manager.getSupportChannel(false).contains("NORLATIX_NFC"));
    }

    @Test
    public void theWalletCounterAnswerReachesThePayAction() {
        List<String> results = new ArrayList<>();
        NorlatixChannel channel = (NorlatixChannel) ChannelManager.get().getChannel(CHANNEL.NORLATIX);
        channel.setPayAction(recording(results));
        Intent canceled = new Intent().putExtra("code", 2).putExtra("message", "canceled");
        channel.handleActivityResult(424, Activity.RESULT_CANCELED, canceled);
        channel.handleActivityResult(424, Activity.RESULT_OK, new Intent().putExtra("code", 7));
        channel.handleActivityResult(424, Activity.RESULT_CANCELED, null);
        channel.handleActivityResult(5, Activity.RESULT_OK, canceled);
        channel.release();
        // Any code other than success (0) and cancel (2) is a failure (1).
        assertEquals("[2:canceled, 1:null, 1:, 1:]", results.toString());
    }

    @Test
    public void anOkAnswerWithoutAResultIntentIsAFailure() {
        List<String> results = new ArrayList<>();
        IPayAction action = recording(results);
        // the wallet counter and the installment counter both answer request 424
        for (CHANNEL name : new CHANNEL[]{CHANNEL.NORLATIX, CHANNEL.XIAOMI_FQ}) {
            IProcessableChannel channel = (IProcessableChannel) ChannelManager.get().getChannel(name);
            channel.setPayAction(action);
            channel.handleActivityResult(424, Activity.RESULT_OK, null);
            channel.release();
        }
        assertEquals("[1:, 1:]", results.toString());
    }

    /** A pay action that writes down each answer as "code:description". */
    private static IPayAction recording(final List<String> results) {
        return new IPayAction() {
            @Override
            public void start(Function<Fragment> function) {
            }

            @Override
            public Object getExtra() {
                return null;
            }

            @Override
            public void onResult(int errcode, String errorDesc, String result) {
                results.add(errcode + ":" + errorDesc);
            }
        };
    }
}
