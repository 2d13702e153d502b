/*
 * Keeps string-keyed callback listeners in a shared singleton so one part of the app can hand a
 * result to another by key, as PluginTempActivity does with its callbackId. register stores a
 * listener under a given or generated key and returns that key. excute calls the single listener
 * for a key, excuteBroadcast calls every stored listener, and unRegister removes one. Exceptions
 * thrown by listeners are printed and not rethrown.
 */
package com.android.thinkive.framework.message;

import android.text.TextUtils;

import com.android.jalvirex.framework.util.FlowNoGenerater;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调方法给需要调用的地方使用
 * 通过callbackHash去回调对应地方的action进行操作处理
 */

public class TkCallbackManager {
    /** 单例对象 */
    private static TkCallbackManager mCallbackManager;
    /** 回调通知接口*/
    private ConcurrentHashMap<String,OnCallbackListener> actionMaps = new ConcurrentHashMap<>();

    /**
     * 回调通知接口
     * @param <T>
     * 传递数据类型
     */
    public interface OnCallbackListener<T>{
        /**
         * extra may be null, which is what the shorter excute and excuteBroadcast overloads pass.
         */
        void onCallback(T o, Map<Object, Object> extra);
    }

    /**
     * 获取 TkCallbackManager 单例对象
     * @return
     * TkCallbackManager 单例对象
     */
    public static TkCallbackManager getInstance(){
        // Double-checked creation: the lock is taken only while no instance exists yet.
        TkCallbackManager instance = null;

        if(mCallbackManager == null){
            synchronized (TkCallbackManager.class){
                if(mCallbackManager == null){
                    mCallbackManager = new TkCallbackManager();
                }
                instance = mCallbackManager;
            }
        }else{
            instance = mCallbackManager;
        }

        return instance;
    }

    /**
     * 通知回调通知接口
     * @param callKey
     * 通知 key
     * @param o
     * 回传数据
     */
    public void excute(String callKey,Object o){
        excute(callKey,o,null);
    }

    /**
     * 广播通知所有回调通知接口，不带数据
     */
    public void excuteBroadcast(){
        excuteBroadcast(null,null);
    }

    /**
     * 注册回调通知接口   key 系统自动生成
     * @param onCallbackListener
     * 回调通知接口
     */
    public String register(OnCallbackListener onCallbackListener){
        return register(null,onCallbackListener);
    }

    /**
     * 广播注册回调通知接口
     * @param onCallbackListener
     * 回调通知接口
     */
    public String registerBroadcast(OnCallbackListener onCallbackListener){
        // Same as register, since excuteBroadcast reaches every stored listener whether its key
        // was given or generated.
        return register(onCallbackListener);
    }

    /**
     * 移除回调通知接口
     * @param callbackKey
     * 通知 key
     */
    public void unRegister(String callbackKey){
        // Removing an absent key does nothing; a null key throws, because ConcurrentHashMap
        // rejects null keys.
        actionMaps.remove(callbackKey);
    }

    /**
     * 通知回调通知接口
     * @param callKey
     * 通知 key
     * @param o
     * 回传数据
     */
    public void excute(String callKey,Object o,Map<Object,Object> extra){
        // Unknown keys are ignored, and a null key throws. The listener stays stored after the
        // call until unRegister removes it.
        OnCallbackListener onCallbackListener = actionMaps.get(callKey);
        if(onCallbackListener!=null){
            try {
                onCallbackListener.onCallback(o,extra);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 广播通知回调通知接口
     * @param o
     * 回传数据
     */
    public void excuteBroadcast(Object o){
        excuteBroadcast(o,null);
    }

    /**
     * 广播通知回调通知接口
     * @param o
     * 回传数据
     * @param extra
     * 额外参数
     */
    public void excuteBroadcast(Object o,Map<Object,Object> extra){
        // The ConcurrentHashMap key view can be iterated while listeners register or unregister; a
        // key removed after being seen makes get() return null, hence the check.
        Set<String> integers = actionMaps.keySet();
        for(String key:integers){
            OnCallbackListener onCallbackListener = actionMaps.get(key);
            if(onCallbackListener!=null){
                try {
                    onCallbackListener.onCallback(o,extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 注册回调通知接口
     * @param callKey
     * 通知 key
     * @param onCallbackListener
     * 回调通知接口
     */
    public String register(String callKey,OnCallbackListener onCallbackListener){
        if(TextUtils.isEmpty(callKey)){
            // An empty or null key is replaced by a new flow number as text; putting under an
            // existing key replaces that key's listener.
            callKey = FlowNoGenerater.getInstance().generaterFlowNo()+"";
        }
        actionMaps.put(callKey,onCallbackListener);
        return callKey;
    }
}
