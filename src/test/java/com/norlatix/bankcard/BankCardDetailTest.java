package com.norlatix.bankcard;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norlatix.bankcard.ui.BankCardDetailFragment;
import com.norlatix.cardlist.CardEntriesTest;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.counter.model.BankCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** A bank card's detail screen (norlatix.bankCardDetail) and its NFC card delete. */
@RunWith(RobolectricTestRunner.class)
public class BankCardDetailTest {

    @Test
    public void leavingWhileTheNfcCardIsDeletedDoesNotCrash() throws Exception {
        BankCard card = new BankCard();
        card.mIsNfcCard = true;
        card.mAid = "A000000333010101";
        card.mCardType = 1;
        Bundle args = new Bundle();
        args.putSerializable("bankCard", card);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment", BankCardDetailFragment.class.getName())
                .putExtra("fragmentArguments", args);
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        CommonActivity activity = controller.get();
        activity.findViewById(com.norlatix.bankcard.R.id.delete_norlatix).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = null;
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DialogFragment && ((DialogFragment) shown).getDialog() != null) {
                confirm = ((DialogFragment) shown).getDialog();
            }
        }
        CardEntriesTest.shown(confirm.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        // the user leaves the screen before the card's delete answers
        for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        // an error the delete's answer throws would end the app through the main thread's handler
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertTrue(activity.isDestroyed());
        assertNull(crash.get());
    }
}
