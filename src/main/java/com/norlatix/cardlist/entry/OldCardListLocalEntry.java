/*
 * Opens the card list through EntryManager. The card home path is turned into a mobile URL and
 * passed, with the caller's Bundle and request code, to the web entry named in the call.
 */
package com.norlatix.cardlist.entry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.data.HostManager;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;

import entry.router.annotation.RegisterEntry;

/**
 * Second registration id for the card list, forwarding to "norlatix_web.bankCardList" instead of
 * "norlatix_web.cardList".
 */
@RegisterEntry(id = OldCardListLocalEntry.ENTRY_ID)
public class OldCardListLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.bankCardList";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle info, int requestCode) {
        // This is the same path the other card list entry builds; only the target entry id
        // differs.
        String url = HostManager.buildMobileUrl("/home/card#/");
        // Requires an Activity context, since launcher.getContext() is cast before the call and
        // any other context throws ClassCastException.
        EntryManager.getInstance().enterEntry(
                "norlatix_web.bankCardList",
                (Activity) launcher.getContext(),
                url,
                info,
                requestCode
        );
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
