/*
 * Collects request parameters describing the app, device, network and stored phone number into one
 * map. A caller creates an instance, calls initGrayControlParam to fill the map, may chain put
 * calls to add entries, then reads the map with get. Until initGrayControlParam has run, get
 * returns null and put does nothing, because both check paramType.
 */
package com.jalvirex.framework.support.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.storage.DatabaseStorage;
import com.android.jalvirex.framework.util.AppUtil;
import com.android.jalvirex.framework.util.DeviceUtil;
import com.android.jalvirex.framework.util.ScreenUtil;

import java.util.HashMap;

public class TKNetReqParams {

    /**
     * Stays -1 until initGrayControlParam runs, then becomes 0; nothing resets it.
     */
    private int                        paramType         = -1;

    private HashMap<String, String>    grayControlParams = new HashMap<String, String>();

    /**
     * Returns a new object on every call, so separate callers never share one parameter map.
     */
    public static TKNetReqParams getInstance() {
        return new TKNetReqParams();
    }

    public HashMap<String, String> get() {
        if (paramType == 0) {
            return grayControlParams;
        }
        return null;
    }

    public TKNetReqParams initGrayControlParam(String keyName, String key) {
        // Because the map is cleared first, a second init call drops entries that were added
        // earlier with put.
        grayControlParams.clear();
        // An empty keyName skips the caller's entry. If keyName matches one of the fixed keys
        // below, the fixed value overwrites it.
        if (!TextUtils.isEmpty(keyName)) {
            grayControlParams.put(keyName, key);
        }
        Context context = JalvirexInitializer.getInstance().getContext();
        String userName = new DatabaseStorage(JalvirexInitializer.getInstance().getContext()).loadData("activePhone");
        // A missing stored phone number is sent as an empty string rather than null.
        userName = TextUtils.isEmpty(userName) ? "" : userName;
        grayControlParams.put("channel", "1");
        grayControlParams.put("soft_no", context.getPackageName());
        grayControlParams.put("ip", DeviceUtil.getNetWorkIpAddress());
        grayControlParams.put("device_id", DeviceUtil.getDeviceId(context));
        grayControlParams.put("phone_num", userName);
        grayControlParams.put("device_network_type", "" + TKNetWorkUtil.getNetWorkStatusTypeValue(context));
        grayControlParams.put("device_model", DeviceUtil.getDeviceModel());
        // Height comes first, for example 2340*1080.
        grayControlParams.put("device_showp", ScreenUtil.getScreenHeight(context) + "*" + ScreenUtil.getScreenWidth(context));
        grayControlParams.put("device_os_version", Build.VERSION.RELEASE);
        grayControlParams.put("device_os_sdk_code", Build.VERSION.SDK);
        grayControlParams.put("device_network_operator", "" + TKNetWorkUtil.getNetWorkAgentCode(context));
        grayControlParams.put("version_code", String.valueOf(AppUtil.getVersionCode(context)));
        grayControlParams.put("version_name", String.valueOf(AppUtil.getVersionName(context)));
        // Stores the app name under this key, while the version code is sent under two keys.
        grayControlParams.put("native_version", String.valueOf(AppUtil.getAppName(context)));
        grayControlParams.put("native_version_code", String.valueOf(AppUtil.getVersionCode(context)));
        paramType = 0;
        return this;
    }

    public TKNetReqParams put(String key, String value) {
        if (paramType == 0) {
            grayControlParams.put(key, value);
        }

        return this;
    }
}
