package com.xiaomi.jr.app.accounts;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.os.Bundle;

import com.xiaomi.passport.accountmanager.XiaomiAccountManagerFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The app's own account's service token request, answered as a token bundle.
 */
class ServiceTokenFuture implements AccountManagerFuture<Bundle> {
    /**
     * Cancel, cancelled and done pass straight through to this future.
     */
    private final XiaomiAccountManagerFuture<ServiceTokenResult> future;

    ServiceTokenFuture(XiaomiAccountManagerFuture<ServiceTokenResult> future) {
        this.future = future;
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
    public Bundle getResult() throws IOException, AuthenticatorException {
        try {
            // Converted with ServiceTokenInfoParser's keys, so its parse can read the bundle back.
            return ServiceTokenInfoParser.toBundle(future.get());
        } catch (InterruptedException | ExecutionException e) {
            throw new AuthenticatorException(e);
        }
    }

    @Override
    public Bundle getResult(long timeout, TimeUnit unit) throws IOException, AuthenticatorException {
        try {
            return ServiceTokenInfoParser.toBundle(future.get(timeout, unit));
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new AuthenticatorException(e);
        }
    }
}
