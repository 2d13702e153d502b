package com.xiaomi.jr.scaffold.account;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.pagereload.reload.PageReloadDispatcher;

/**
 * Told when the user logs in or out. By default every open page is asked to reload, since what
 * it shows depends on the account.
 */
public abstract class AccountChangeListener {

    /**
     * Only a successful login (RESULT_OK) reloads pages; a cancelled or failed login leaves them
     * as they are.
     */
    public void onLoginResult(Context context, int result) {
        if (result == Activity.RESULT_OK) {
            reloadPages();
        }
    }

    /**
     * A logout always reloads, since pages may still show the old account.
     */
    public void onLogout(Context context) {
        reloadPages();
    }

    private static void reloadPages() {
        // The reload is posted through ThreadUtils rather than run inline, so it happens after the
        // caller returns.
        ThreadUtils.post(() -> PageReloadDispatcher.dispatch(null, true, null, -1));
    }
}
