package com.android.jalvirex.framework.network;

/**
 * 网络状态类
 */
public enum NetWorkState {
    //未接入网络
    NET_WORK_NO,
    //2G网络
    NET_WORK_2G,
    //3G网络
    NET_WORK_3G,
    //4G网络
    NET_WORK_4G,
    //WIFI接入
    NET_WORK_WIFI,
    //未知状态
    NET_WORK_UNKNOWN,
    //5G网络
    NET_WORK_5G
}
