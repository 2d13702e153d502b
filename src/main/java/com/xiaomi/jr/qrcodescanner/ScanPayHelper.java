/*
 * Checks a feature flag through a content provider call and starts an external scan-pay activity
 * in a fixed package, passing the scanned text as the "payString" extra.
 */
package com.xiaomi.jr.qrcodescanner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ScanPayHelper {

  public static boolean isScanPaySupported(Context context) {
    try {
      Uri uri =
          Uri.parse("content://com.miui.dalmedor.provider.feature");
      // A missing provider or a null bundle throws and is caught, returning false. getInt yields 0
      // for an absent key, which also gives false.
      Bundle bundle = context.getContentResolver().call(uri, "feature", null, null);
      int feature_value = bundle.getInt("feature_value");
      return (feature_value & 0x200) != 0;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  public static void startScanPay(Context context, String payString) {
    Intent intent = new Intent("com.miui.nextpay.action.SCAN_PAY");
    intent.setPackage("com.miui.nextpay");

    Bundle bundle = new Bundle();
    bundle.putString("payString", payString);
    intent.putExtras(bundle);

    // The launch is not guarded, so if no activity matches, the exception propagates to the
    // dispatcher.
    context.startActivity(intent);
  }
}
