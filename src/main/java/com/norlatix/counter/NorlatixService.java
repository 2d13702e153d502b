/*
 * Bound service that answers INorlatixService.pay by packing the order into an Intent for
 * CounterEntryActivity and handing that Intent back through the caller's callback rather than
 * starting it here. onBind creates one PaymentBinder lazily, so all clients bound to the same
 * service instance share its throttle state.
 */
package com.norlatix.counter;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlatix.common.data.PaymentResponse;
import com.norlatix.counter.ui.CounterEntryActivity;
import com.norlatix.sdk.INorlatixResponse;
import com.norlatix.sdk.INorlatixService;

public class NorlatixService extends Service {
    private static final String TAG = NorlatixService.class.getSimpleName();

    private class PaymentBinder extends INorlatixService.Stub {
        private long lastCallTime;

        private Context context;

        public PaymentBinder(Context context) {
            this.lastCallTime = 0;
            this.context = context;
        }

        @Override
        public void pay(INorlatixResponse response, Account account, String order, Bundle extra)
                throws RemoteException {
            long currentTime = System.currentTimeMillis();
            // Throttle: a call within 1000 ms of the last accepted one gets error 3; for example,
            // after a call accepted at 5000, a call at 5800 is rejected and one at 6000 passes.
            if (currentTime - this.lastCallTime < 1000) {
                response.onError(3, "call too fast", new Bundle());
                return;
            }
            // Recorded only after passing the throttle, so rejected calls do not extend the
            // window, but a call later refused for an empty order still counts.
            this.lastCallTime = currentTime;
            if (TextUtils.isEmpty(order)) {
                response.onError(7, "order is empty", new Bundle());
                return;
            }
            Intent intent = new Intent(this.context, CounterEntryActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("extra", extra);

            // The callback is wrapped in a Parcelable PaymentResponse so it can travel inside the
            // Intent to the activity.
            Bundle responseData = new Bundle();
            responseData.putParcelable("response", new PaymentResponse(response));
            intent.putExtra("response", responseData);

            PaymentResponse paymentResponse = new PaymentResponse(response);
            Bundle extras = new Bundle();
            extras.putParcelable("intent", intent);
            paymentResponse.sendResult(extras);
        }
    }

    private INorlatixService binder;

    @Override
    public IBinder onBind(Intent intent) {
        if (this.binder == null) {
            this.binder = new PaymentBinder(this);
        }
        return this.binder.asBinder();
    }
}
