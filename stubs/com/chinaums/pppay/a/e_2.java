// Stand-in for the ChinaUMS pay plug-in's (obfuscated) entry point, a payment service that isn't
// served. a(context) gives the plug-in, a(request) hands a pay request to the wallet app it names
// (WeChat or Alipay), b() is the WeChat app id the plug-in registered. No such wallet app or
// registration exists here: requests are dropped unpaid and there is no app id. Not the vendor's
// code.
package com.chinaums.pppay.a;

import android.content.Context;
import android.util.Log;

public class e_2 {
    private static e_2 instance;

    public static synchronized e_2 a(Context context) {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    public void a(f_2 request) {
        Log.w("ChinaUmsPay", "no wallet app for channel " + request.b + ", request dropped");
    }

    public String b() {
        return null;
    }
}
