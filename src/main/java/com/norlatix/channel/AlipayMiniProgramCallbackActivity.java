/*
 * Receives the deep link that comes back from the mini-program payment and maps its errCode query
 * parameter to the SDK's result codes. It passes the outcome to BaseUmsPay.returnResult, which
 * forwards it to the pay action stored by the last UMS pay() or setPayAction call. The activity
 * then finishes, whether or not parsing succeeded.
 */
package com.norlatix.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;

public class AlipayMiniProgramCallbackActivity extends Activity {

    private static final String TAG = "UPaySdk_alipay_minipro";
    private static final HashMap<String, String> payResultCode = new HashMap<>();

    static {
        payResultCode.put("0000", "支付请求发送成功。商户订单是否成功支付应该以商户后台收到支付结果。");
        payResultCode.put("1000", "用户取消支付");
        payResultCode.put("1001", "参数错误");
        payResultCode.put("1002", "网络连接错误");
        payResultCode.put("1003", "支付客户端未安装");
        payResultCode.put("2001", "订单处理中，支付结果未知(有可能已经支付成功)，请通过后台接口查询订单状态");
        payResultCode.put("2002", "订单号重复");
        payResultCode.put("2003", "订单支付失败");
        payResultCode.put("9999", "其他支付错误");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri data = getIntent().getData();
            // If the intent carries no Uri, this line throws; the catch swallows it and no result
            // is reported.
            String uri = data.toString();
            final String errCode = data.getQueryParameter("errCode");
            final String errStr = data.getQueryParameter("errStr");
            Log.d(TAG, "alipay minpro pay result: " + errCode);
            // A missing errCode, or any code other than 0000 and 1000, is reported as failure (1).
            // 0000 maps to success (0) and 1000 to user cancel (2).
            int result = 1;
            if("0000".equals(errCode)) {
                result = 0;
            } else if("1000".equals(errCode)) {
                result = 2;
            }
            // The result string is empty and errStr, which may be null, becomes the reason.
            BaseUmsPay.returnResult(result, errStr, "");
        } catch (Exception e) {
            e.getStackTrace();
        }
        // finish() sits outside the try, so the activity closes even after a swallowed exception.
        finish();
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
