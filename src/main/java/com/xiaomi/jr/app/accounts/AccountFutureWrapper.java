/*
 * Presents an XiaomiAccountManagerFuture as an AccountManagerFuture<Boolean> whose result is fixed
 * at construction. Cancel and completion queries go to the wrapped future, while both getResult
 * overloads return the stored Boolean at once, without waiting and ignoring any timeout.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.AccountManagerFuture;

import com.xiaomi.passport.accountmanager.XiaomiAccountManagerFuture;

import java.util.concurrent.TimeUnit;

class AccountFutureWrapper implements AccountManagerFuture<Boolean> {
    final XiaomiAccountManagerFuture future;
    final MiFiAccountProviderImpl accountProvider;
    /**
     * Returned as is by both getResult overloads, so it is null if the caller passed null.
     */
    final Boolean result;

    AccountFutureWrapper(MiFiAccountProviderImpl accountProvider, XiaomiAccountManagerFuture future, Boolean result) {
        this.future = future;
        this.accountProvider = accountProvider;
        this.result = result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public Boolean getResult() {
        return result;
    }

    @Override
    public Boolean getResult(long timeout, TimeUnit unit) {
        return result;
    }
}
