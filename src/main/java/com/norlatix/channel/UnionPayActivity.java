/*
 * Hosts one UnionPay SDK payment. It reads the order info, SE type and pay type from its launching
 * intent and starts either a normal or an SE payment through UPPayAssistEx. When the activity
 * result arrives, it forwards resultCode and data to its caller and finishes. Missing or unknown
 * input finishes the activity without starting any payment.
 */
package com.norlatix.channel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.sdk.common.ui.TranslucentStatusActivity;
import com.unionpay.UPPayAssistEx;

public class UnionPayActivity extends TranslucentStatusActivity {

    public static final String TAG = "UPaySdk_UnionPayAc";

    public static final int PAY_TYPE_SE = 1;
    public static final int PAY_TYPE_UNION = 2;

    /**
     * Mode string passed to both UPPayAssistEx start calls.
     */
    public static final String MODE_PRODUCT = "00";

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        Log.d(TAG, "handle create, " + (savedInstanceState == null));
        // A saved state means the activity is being recreated; returning here keeps the payment
        // from being started a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String orderInfo = intent.getStringExtra(UnionPayConstants.KEY_UPPAY_EXTRAS_ORDER_INFO);
        String seType = intent.getStringExtra(UnionPayConstants.KEY_UPPAY_EXTRAS_SETYPE);
        // A missing type defaults to 0, which matches neither constant and so reaches finish.
        int payType = intent.getIntExtra(UnionPayConstants.KEY_UPPAY_EXTRAS_TYPE, 0);
        switch (payType) {
            case PAY_TYPE_UNION:
                startPay(orderInfo);
                break;
            case PAY_TYPE_SE:
                startSEPay(orderInfo, seType);
                break;
            default:
                finish();
        }
    }

    private void startPay(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            Log.d(TAG, "tradeInfo is empty, do return");
            finish();
        } else {
            UPPayAssistEx.startPay(this, null, null, orderInfo, MODE_PRODUCT);
        }
    }

    private void startSEPay(String tradeInfo, String seType) {
        // SE payment needs both values, while startPay needs only the order info.
        if (TextUtils.isEmpty(tradeInfo) || TextUtils.isEmpty(seType)) {
            Log.d(TAG, "tradeInfo or seType is empty, do return");
            finish();
            return;
        }
        UPPayAssistEx.startSEPay(this, null, null, tradeInfo, MODE_PRODUCT, seType);
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "doActivityResult req : " + requestCode + "; res : " + resultCode);
        // resultCode and the SDK's data intent are passed through unchanged to the activity that
        // started this one.
        setResult(resultCode, data);
        finish();
    }
}
