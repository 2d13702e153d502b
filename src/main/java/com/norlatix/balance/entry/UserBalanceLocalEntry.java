/*
 * Registers the account-balance entry under its id. When entered, it opens the balance web page
 * through a deeplink titled with the localized balance title and passes the caller's request code
 * in a separate bundle. available returns true for every context.
 */
package com.norlatix.balance.entry;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.balance.R;
import com.norlatix.common.entry.EntryProvider;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

/**
 * 账户余额入口实现类
 *
 */
@entry.router.annotation.RegisterEntry(id = UserBalanceLocalEntry.ENTRY_ID)
public class UserBalanceLocalEntry implements EntryProvider {
    private static final String BALANCE_URL = "https://m.wallet.example/home/balance";
    public static final String ENTRY_ID = "norlatix.userBalance";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public void enterForResult(EntryProvider.ResultLauncher resultLauncher, Bundle bundle, int requestCode) {
        // The incoming bundle is not forwarded; only the request code travels with the deeplink.
        Bundle resultRequestParams = new Bundle();
        resultRequestParams.putInt("__mifi_request_code", requestCode);
        
        Context context = resultLauncher.getContext();
        String title = context.getString(R.string.norlatix_user_balance_title);
        DeeplinkUtils.openDeeplink(context, title, BALANCE_URL, null, resultRequestParams);
    }

    @Override
    public boolean available(Context context) {
        return true;
    }
}
