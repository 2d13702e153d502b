/*
 * Starts speed tests for a named address configuration and keeps related static state. A ping test
 * runs on a SpeedPingThread; a socket test hands the configuration to a route strategy. A static
 * timestamp limits socket tests to one per 500 ms across all configurations. It also stores each
 * configuration's manual-selection mode in preferences and notifies a single registered listener.
 * Finally, it holds a name-to-address map that SocketSpeedThread consults to replace an address
 * before probing.
 */
package com.android.jalvirex.framework.speed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeedHelper {
    /** 上次发起Socket测速的时间 */
    private static long preTimeMillis;
    /** 手动模式修改监听 */
    private static OnManualModeChangedListener manualModeChangedListener;
    /** 站点离线列队，可以输入名称|地址进行站点作废 */
    private static HashMap<String, String> offNetworkSiteMap;

    /**
     * ping测试各个网络地址的连通性
     * @param addressConfigBeanName 地址配置实体名称
     * @param responseListener 返回的监听器
     */
    public static void startSpeedPing(@NonNull String addressConfigBeanName, @NonNull SpeedResponseListener responseListener) {
        // An unknown name ends the call with only a warning, and the listener is not called.
        AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(addressConfigBeanName);
        if (addressConfigBean == null) {
            Log.w("addressConfigBean == null !!!");
            return;
        }

        ArrayList<String> urlValues = addressConfigBean.getValue();
        if (urlValues != null && urlValues.size() > 0) {
            // Runs on its own thread, and the listener is called from that thread once the pings
            // finish.
            new SpeedPingThread(urlValues, responseListener).start();
        } else {
            Log.w("urlValues is empty !!!");
        }

    }
    /**
     * 测试快速地址
     *
     * @param addressConfigBeanName 地址配置实体名
     * @param responseListener  返回的监听器
     */
    public static void startSpeedSocket(String addressConfigBeanName, SpeedResponseListener responseListener) {
        // isOnlySpeed defaults to true.
        startSpeedSocket(addressConfigBeanName, responseListener, true);
    }

    /**
     * 测试快速地址
     *
     * @param addressConfigBeanName 地址配置实体名
     * @param responseListener  返回的监听器
     * @param isOnlySpeed  是否只进行测速[简单说就是根据配置是否进行附加测速的计算]
     */
    public static void startSpeedSocket(String addressConfigBeanName, SpeedResponseListener responseListener, boolean isOnlySpeed) {
        // 获取配置
        AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(addressConfigBeanName);
        // As with ping, an unknown name logs and returns without calling the listener.
        if (addressConfigBean == null) {
            Log.w("addressConfigBean == null !!!");
            return;
        }

        startSpeedSocket(addressConfigBean, responseListener, isOnlySpeed);
    }

    private static void startSpeedSocket(AddressConfigBean addressConfigBean, SpeedResponseListener responseListener, boolean isOnlySpeed) {
        // 500毫秒内的重复测速无效
        if (System.currentTimeMillis() - preTimeMillis < (1000 / 2)) {
            Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",频繁操作测速无效！");
            if (responseListener != null) {
                responseListener.onResponseSpeedTime(null);
            }
            return;
        }
        // The timestamp is updated before the router check, so a call that returns just below
        // still blocks other calls for the next 500 ms.
        preTimeMillis = System.currentTimeMillis();

        // Without a router nothing is started and the listener is not called.
        if (addressConfigBean == null || addressConfigBean.getRouter() == null) {
            return;
        }

        // 选择路由策略
        SpeedOptions options = new SpeedOptions();
        // isAutoRoute keeps its default of false here.
        options.isOnlySpeed = isOnlySpeed;
        // The configuration's routeStrategy value selects the strategy, which receives the
        // options, the configuration and the listener.
        RouteStrategyFactory.createRouteStrategy(addressConfigBean.getRouteStrategy()).addOptions(options).route(addressConfigBean, responseListener);
    }

    /**
     * 设置地址使用方式为手动模式，标识用户不使用地址快速选择功能。
     *
     * @param addressConfigBeanName 地址配置实体名
     * @param isManualMode  是否是手动模式，
     */
    public static void setServerUseAddressManualMode(String addressConfigBeanName, boolean isManualMode) {
        AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(addressConfigBeanName);
        setServerUseAddressManualMode(addressConfigBean, isManualMode);
    }

    public static void setServerUseAddressManualMode(AddressConfigBean addressConfigBean, boolean isManualMode) {
        if (addressConfigBean == null) {
            return;
        }

        // 更新状态，更新手动选择的地址
        if (isManualMode) {
            // 使用用户当前选择的地址作为后期扫描优先级的最优选项
            addressConfigBean.setManualSelectPriorityValue(addressConfigBean.getCurrentAddress());
            addressConfigBean.setSelectPriorityValue(addressConfigBean.getCurrentAddress());
        } else {
            // 状态停止，手动选择地址重置，使用自动选择优先级列队中的地址
            addressConfigBean.setManualSelectPriorityValue("");
            addressConfigBean.setSelectPriorityValue("");
        }

        // Both preference keys end with the configuration name, so each configuration keeps its
        // own mode; isServerUseAddressManualMode reads this same key.
        PreferencesUtil.putBoolean(JalvirexInitializer.getInstance().getContext(), "isServerUseAddressManualMode_" + addressConfigBean.getName(), isManualMode);

        if (isManualMode) {
            // Stores when manual mode was switched on, under a key per configuration name.
            PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), "openServerUseAddressManualModeTimeMillis_" + addressConfigBean.getName(), System.currentTimeMillis());
        } else {
            // 关闭手动的时候时间设置为-1
            PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), "openServerUseAddressManualModeTimeMillis_" + addressConfigBean.getName(), -1L);
        }

        // 回调用户更改了地址选择模式
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, not when it is posted, so a
                // listener set or cleared in between is the one used; with no listener nothing
                // happens.
                if (getServerUseAddressManualModeListener() != null) {
                    getServerUseAddressManualModeListener().onMode(addressConfigBean.getName(), isManualMode);
                }
            }
        });
    }

    public static boolean isServerUseAddressManualMode(String addressConfigBeanName) {
        // Returns false for a name whose mode was never set.
        return PreferencesUtil.getBoolean(JalvirexInitializer.getInstance().getContext(), "isServerUseAddressManualMode_" +addressConfigBeanName, false);
    }

    public static void setServerUseAddressManualModeListener(OnManualModeChangedListener listener) {
        // Only one listener is kept; setting another replaces the previous one.
        manualModeChangedListener = listener;
    }

    public static OnManualModeChangedListener getServerUseAddressManualModeListener() {
        return manualModeChangedListener;
    }

    public static void putToSiteOffQueue(String name, String value) {
        // The map is created on the first put; before that, lookups return null and removals do
        // nothing.
        if (offNetworkSiteMap == null) {
            offNetworkSiteMap = new HashMap<>();
        }
        // Empty names or values are ignored, and a second put under the same name replaces the
        // earlier value.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            offNetworkSiteMap.put(name, value);
        }
    }

    public static String getSiteOffQueueValue(String name) {
        String value = null;
        // Returns null for an empty name, an unknown name, or before any put; SocketSpeedThread
        // then keeps its original address.
        if ((offNetworkSiteMap != null) && !TextUtils.isEmpty(name)) {
            value = offNetworkSiteMap.get(name);
        }
        return value;
    }

    public static void resetSiteOffQueueValue(String name) {
        if ((offNetworkSiteMap != null) && !TextUtils.isEmpty(name)) {
            offNetworkSiteMap.remove(name);
        }
    }

    public static void resetAllSiteOffQueue() {
        if (offNetworkSiteMap != null) {
            offNetworkSiteMap.clear();
        }
    }
}
