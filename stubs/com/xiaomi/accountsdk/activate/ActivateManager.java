package com.xiaomi.accountsdk.activate;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class ActivateManager {
    private final Context context;

    private ActivateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ActivateManager get(Context context) {
        return new ActivateManager(context);
    }

    public static class ActivateManagerFuture<V> extends FutureTask<V> {
        ActivateManagerFuture(Callable<V> callable) {
            super(callable);
        }

        public V getResult(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return get(timeout, unit);
        }
    }

    /** The activated (line 1) phone number of a SIM slot, under "activate_phone". */
    @SuppressWarnings("MissingPermission")
    public ActivateManagerFuture<Bundle> getActivateInfo(final int slotId) {
        ActivateManagerFuture<Bundle> future = new ActivateManagerFuture<>(() -> {
            Bundle bundle = new Bundle();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            bundle.putInt("activate_slot", slotId);
            bundle.putString("activate_phone", tm != null ? tm.getLine1Number() : null);
            return bundle;
        });
        Executors.newSingleThreadExecutor().execute(future);
        return future;
    }
}
