package com.norlatix.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.cardlist.ui.CardDetailFragment;
import com.norlatix.cardlist.ui.CardListActivity;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.xiaomi.jr.scaffold.LinkableActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card lists (the wallet's card page) and a card's detail screen, through their entry ids. */
@RunWith(RobolectricTestRunner.class)
public class CardEntriesTest {
    private Activity host;
    private Intent started;

    @Before
    public void setUp() {
        // the cardlist bundle's entries, as the framework's background bundle loading registers them
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.cardlist"});
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void enter(String entryId, Bundle args) {
        started = null;
        EntryManager.getInstance().getEntry(entryId).enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return host;
            }
        }, args, 1);
    }

    @Test
    public void bothListEntriesOpenTheWalletCardPage() {
        for (String id : new String[]{"norlatix.cardList", "norlatix.bankCardList"}) {
            Bundle args = new Bundle();
            args.putString("processId", "p-1");
            enter(id, args);
            Intent page = shadowOf(host).getNextStartedActivity();
            assertEquals(LinkableActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(id.replace("norlatix.", "norlatix_web."), page.getStringExtra("id"));
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("/home/card?processId=p-1"));
        }
    }

    @Test
    public void detailShowsTheCardAndBacksOutWithoutOne() {
        // the caller names the card's fields; the entry makes the card of them
        Bundle args = new Bundle();
        args.putString("bindId", "b-1");
        args.putString("bankName", "Bank");
        args.putString("tailNo", "1234");
        args.putInt("cardType", 2);
        args.putString("logoUrl", "");
        args.putInt("cardLevel", 1);
        for (String id : new String[]{"norlatix.cardDetail", "norlatix.bankCardDetail"}) {
            enter(id, args);
            assertEquals(CardListActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(CardDetailFragment.class.getName(), started.getStringExtra("fragment"));
            Activity detail = Robolectric.buildActivity(CardListActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(detail.isFinishing());
            assertEquals(detail.getString(R.string.norlatix_bank_cards_detail_title,
                    detail.getString(R.string.norlatix_bank_card_type_credit)), detail.getTitle().toString());
        }

        enter("norlatix.cardDetail", new Bundle());
        Activity empty = Robolectric.buildActivity(CardListActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.isFinishing());
    }
}
