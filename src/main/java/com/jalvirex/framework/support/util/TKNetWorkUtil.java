/*
 * Turns the SIM operator into a small integer and the network status into a number for request
 * parameters. The operator code string is cached, and the telephony service is read only when the
 * cache is empty. Both operator helpers return a neutral value unless the privacy agreement has
 * been signed.
 */
package com.jalvirex.framework.support.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.NetWorkState;
import com.android.thinkive.framework.util.NetWorkUtil;

public class TKNetWorkUtil {

    public static int getNetWorkAgentCode(Context context) {
        String agentCode = AppCacheUtils.readCache("tk_getNetWorkAgentCode", "key_getNetWorkAgentCode", true);
        // An empty cache entry falls back to the SIM operator reported by the telephony service.
        agentCode = TextUtils.isEmpty(agentCode) ? getNetWorkAgentCodeStr(context) : agentCode;
        // The value is written back to the cache and then mapped to an integer.
        agentCode = AppCacheUtils.witeCache("tk_getNetWorkAgentCode", "key_getNetWorkAgentCode", agentCode, true);
        return getNetWorkAgentCode1(context, agentCode);
    }

    private static int getNetWorkAgentCode1(Context context, String agentCode) {
        boolean isSignPrivacy = JalvirexInitializer.getInstance().isSignPrivacyAgreement();
        if (!isSignPrivacy) {
            // An unsigned agreement always yields -1, even when a cached code exists.
            return -1;
        }
        int result = -1;
        if (agentCode != null) {
            if (agentCode.equals("46000")) {
                result = 0;
            } else if (agentCode.equals("46001")) {
                result = 1;
            } else if (agentCode.equals("46002")) {
                result = 0;
            } else if (agentCode.equals("46003")) {
                result = 2;
            } else {
                // Any other string, including an empty one, maps to 3; for example "46003" gives 2
                // and "12345" gives 3.
                result = 3;
            }
        }

        return result;

    }

    private static String getNetWorkAgentCodeStr(Context context) {
        boolean isSignPrivacy = JalvirexInitializer.getInstance().isSignPrivacyAgreement();
        if (!isSignPrivacy) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperator();
    }

    public static int getNetWorkStatusTypeValue(Context context) {
        NetWorkState status = NetWorkUtil.getNetWorkStatus(context);
        // Every status other than unknown is sent as its enum ordinal, so reordering NetWorkState
        // changes the numbers sent.
        return status == NetWorkState.NET_WORK_UNKNOWN ? 9 : status.ordinal();
    }

}
