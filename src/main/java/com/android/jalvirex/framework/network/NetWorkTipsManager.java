/*
 * Maps network error code strings to user-facing Chinese tip text through one shared instance.
 * loadNetworkDefaultTips installs the built-in codes -100000 to -100008, and setTip adds or
 * replaces single entries, so tips set before loading defaults are discarded.
 */
package com.android.jalvirex.framework.network;

import com.android.jalvirex.framework.util.Log;

import java.util.HashMap;

/**
 * 网络状态码提示语关联管理类<br>
 */
public class NetWorkTipsManager {

    /**
     * Replaced wholesale by loadNetworkDefaultTips, so references taken earlier via getTipsMap
     * stop reflecting later changes.
     */
    private HashMap<String, String> mTipsMap = new HashMap<String, String>();

    /**
     * 获取实例
     *
     * @return NetWorkTipsManager
     */
    public synchronized static NetWorkTipsManager getInstance() {
        // The holder class creates the instance on first access, once per class loader.
        return InstanceHolder.sInstance;
    }

    /**
     * 获取提示语
     *
     * @param code 网络错误码
     * @return String
     */
    public String getTip(String code) {
        // Returns null for codes with no tip.
        return mTipsMap.get(code);
    }

    /**
     * 获取错误码与提示语的映射表
     *
     * @return HashMap
     */
    public HashMap<String, String> getTipsMap() {
        return mTipsMap;
    }

    /**
     * 加载网络默认提示映射
     */
    public void loadNetworkDefaultTips() {
        // 已有的提示语会被默认提示语覆盖
        if (mTipsMap != null && mTipsMap.size() > 0) {
            Log.w("注意！加载默认网络请求提示语方案时，发现有存量数据被覆盖！数据是：" + mTipsMap);
        }

        // A new map is built rather than cleared, so custom codes outside the defaults are lost
        // too.
        mTipsMap = new HashMap<String, String>();
        mTipsMap.put("-100000", "亲，网络很不给力哦~");
        mTipsMap.put("-100001", "亲，服务器不能正常访问~");
        mTipsMap.put("-100002", "亲，请求超时，请稍后重试~");
        mTipsMap.put("-100003", "亲，请求已中断，请稍后重试~");
        mTipsMap.put("-100004", "亲，请求地址不能正常访问~");
        mTipsMap.put("-100005", "亲，DNS域名解析失败~");
        mTipsMap.put("-100006", "亲，您正在通话中~");
        mTipsMap.put("-100007", "亲，服务器证书校验失败哦~");
        mTipsMap.put("-100008", "亲，服务器返回内容无法读取~");
    }

    /**
     * 设置应用层封装的后端网络返回错误码与其对应提示语的映射<br>
     *
     * @param code 网络错误码
     * @param tip  提示语
     */
    public void setTip(String code, String tip) {
        mTipsMap.put(code, tip);
    }


    private static final class InstanceHolder {
        private static final NetWorkTipsManager sInstance = new NetWorkTipsManager();
    }

    private NetWorkTipsManager() {
    }
}
