/*
 * Hands the card list request to another entry. enterForResult builds the mobile URL for the card
 * home path. It then asks EntryManager to open the web entry "norlatix_web.cardList" with that
 * URL, passing on the caller's Bundle and request code unchanged.
 */
package com.norlatix.cardlist.entry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.data.HostManager;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = CardListLocalEntry.ENTRY_ID)
public class CardListLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.cardList";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle info, int requestCode) {
        String url = HostManager.buildMobileUrl("/home/card#/");
        // The launcher's context is cast to Activity, so this entry can only be entered from an
        // Activity context; any other context throws ClassCastException.
        EntryManager.getInstance().enterEntry(
                "norlatix_web.cardList",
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
