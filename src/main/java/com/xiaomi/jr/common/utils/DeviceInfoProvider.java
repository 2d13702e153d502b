/*
 * Builds a new map of string parameters on each getCommonParams call, covering the app package,
 * device build fields, identifiers and network class. The identifier, ABI and network values come
 * from DeviceInfoUtils and NetworkUtils.
 */
package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.os.Build;

import com.xiaomi.jr.common.CommonParamsProvider;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoProvider implements CommonParamsProvider {

    @Override
    public Map<String, String> getCommonParams(Context context) {
        // A fresh HashMap per call means a caller that edits the returned map does not affect
        // later calls. Every key is a distinct literal, so no entry overwrites another.
        Map<String, String> deviceInfo = new HashMap<>();

        deviceInfo.put("app", context.getPackageName());
        deviceInfo.put("system", String.valueOf(1));
        deviceInfo.put("model", android.os.Build.MODEL);
        deviceInfo.put("device", Build.DEVICE);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.put("release", Build.VERSION.RELEASE);
        deviceInfo.put("androidId", DeviceInfoUtils.getAndroidId(context));
        deviceInfo.put("oaid", DeviceInfoUtils.getOaid(context));
        deviceInfo.put("serial", DeviceInfoUtils.getSerial());
        deviceInfo.put("cpuAbi", DeviceInfoUtils.getCpuAbi());

        deviceInfo.put("networkType", NetworkUtils.getNetworkClass(context));

        return deviceInfo;
    }
}
