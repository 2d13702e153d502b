/*
 * Bridges a payment started through UCashier back to whoever launched this activity. On first
 * creation it passes the "order" extra and all extras to UCashier.pay, which hands back a
 * PendingIntent; that intent is launched through an intent-sender launcher, whose result code and
 * data become this activity's result before it finishes. It also registers a response callback
 * under key 19 that turns each response into a Bundle for the callback returned by
 * WxEntryRegister.getMiniProPayCallback.
 */
package com.norlatix.wallet;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.register.WXEntryCallback;
import com.norlatix.register.WxEntryRegister;
import com.norlatix.sdk.DefaultAccountProvider;
import com.norlatix.ucashier.UCashier;
import com.xiaomi.jr.weixin.WXApiHelper;

public class UCashierProxyActivity extends BaseActivity {

    private static final String TAG = "UPay_UCashierProxyActivity";

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        // Registered on every creation, before the activity starts, so a result arriving after a
        // recreation is still delivered to the new instance.
        ActivityResultLauncher<IntentSenderRequest> launcher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    WalletLogger.debug(TAG, "resultCode: " + resultCode);
                    setResult(resultCode, data);
                    finish();
                });

        // A restored instance skips this block, so a recreation does not start a second payment.
        if (savedInstanceState == null) {
            String order = getIntent().getStringExtra("order");
            UCashier.get()
                    .setAccountProvider(new DefaultAccountProvider(this))
                    .pay(this, order, getIntent().getExtras(), pendingIntent -> {
                        try {
                            IntentSenderRequest request = new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build();
                            WalletLogger.debug(TAG, "start sender request " + request.toString());
                            launcher.launch(request);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            WalletLogger.debug(TAG, "start failed", exception);
                        }
                    });

            WXApiHelper.registerRespCallback(19, resp -> {
                WXEntryCallback wxCallback = WxEntryRegister.get().getMiniProPayCallback();
                // With no callback registered, the response is dropped.
                if (wxCallback != null) {
                    Bundle bundle = new Bundle();
                    resp.toBundle(bundle);
                    wxCallback.onResponse(resp.getType(), bundle);
                }
            });
        }
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // Kept through a recreation, whose new instance registers nothing, so a pending pay
        // response still reaches the payer.
        if (!isChangingConfigurations()) {
            WXApiHelper.unregisterRespCallback(19);
        }
    }
}
