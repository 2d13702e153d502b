/*
 * Opens the wallet home page through a deep link, optionally narrowed to a menu id. The caller's
 * other extras are forwarded along with the request code.
 */
package com.norlatix.wallet.entry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.entry.EntryProvider;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = HomePageLocalEntry.ENTRY_ID)
public class HomePageLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.home";

    private static final String HOME_URL = "https://api.wallet.example/app/home";

    private static final String MENU_ID_KEY = "norlatix_home_menu_id";
    private static final String URL_KEY = "url";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle extras, int requestCode) {
        // Stays null unless a non-empty menu id is present, in which case the plain HOME_URL is
        // used below.
        String url = null;
        Bundle deepLinkExtras = new Bundle();
        if (extras != null) {
            if (extras.containsKey(MENU_ID_KEY)) {
                String menuId = extras.getString(MENU_ID_KEY);
                if (!TextUtils.isEmpty(menuId)) {
                    // For example, menu id "cards" gives HOME_URL + "?id=cards". The id is
                    // appended without URL encoding.
                    url = HOME_URL + "?id=" + menuId;
                }
            }
            if (extras.containsKey(URL_KEY)) {
                // Removes any caller-supplied "url" so it is not copied into the deep-link extras.
                // This mutates the caller's own bundle.
                extras.remove(URL_KEY);
            }

            deepLinkExtras.putAll(extras);
        }

        // The request code travels inside the extras under this key, because openDeeplink is not
        // passed it as an argument.
        deepLinkExtras.putInt("__mifi_request_code", requestCode);

        DeeplinkUtils.openDeeplink(launcher.getContext(), null, url != null ? url : HOME_URL, null, deepLinkExtras);
    }
}
