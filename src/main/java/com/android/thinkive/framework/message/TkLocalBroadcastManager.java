/*
 * Wraps androidx LocalBroadcastManager so code can listen for in-process broadcast actions with a
 * callback that gets the payload as a JSONObject. init must run first, since register and
 * sendBroadcast pass the stored context to LocalBroadcastManager. One shared
 * TkLocalBroadcastReceiver is registered with an IntentFilter holding every listened action. That
 * receiver looks up the listener for each incoming action in the map kept here. sendBroadcast puts
 * the JSON text in the "params" extra, and the receiver parses it back.
 */
package com.android.thinkive.framework.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class TkLocalBroadcastManager {
    /** 单例对象引用 */
    private static TkLocalBroadcastManager instance;
    /** 全局上下文 */
    private Context mContext;
    /** intentFilter */
    private IntentFilter mIntentFilter;
    /** 广播接收器 */
    private TkLocalBroadcastReceiver mTkLocalBroadcastReceiver;

    /** 广播监听接口  */
    private HashMap<String,OnBroadcastListener> mListenerHashMap = new HashMap<>();

    /**
     * 广播监听接口
     */
    public interface OnBroadcastListener{
        /**
         * 广播消息
         * @param context
         * 上下文对象
         * @param action
         * 广播Action
         * @param jsonObject
         * 广播内容 json 格式
         */
        void onBroadcastMessage(Context context,String action,JSONObject jsonObject);
    }

    /**
     * 获取本地广播管理对象
     * @return
     */
    public static TkLocalBroadcastManager getInstance(){
        if(instance == null){
            synchronized (TkLocalBroadcastManager.class) {
                if (instance == null ) {
                    instance = new TkLocalBroadcastManager();
                }
            }
        }
        return instance;
    }

    /** 获取广播监听 HashMap */
    HashMap<String,OnBroadcastListener> getBroadcastListeners(){
        // Returns the live map, not a copy; the receiver reads it on each broadcast.
        return mListenerHashMap;
    }

    /** 私有函数 注册广播监听 */
    private void register() {
        // An empty filter is never registered. The receiver is unregistered first (nothing happens
        // if it isn't registered) and then registered again, so the current filter takes effect.
        if(mIntentFilter!=null && mIntentFilter.countActions()>0){
            //没有初始化则创建一个
            if(mTkLocalBroadcastReceiver==null) {
                mTkLocalBroadcastReceiver = new TkLocalBroadcastReceiver();
            }
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTkLocalBroadcastReceiver);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mTkLocalBroadcastReceiver,mIntentFilter);
        }
    }

    /**
     * TkLocalBroadcastManager 初始化函数
     * @param context
     * 全局上下文
     */
    public void init(Context context){
        // The context is passed to LocalBroadcastManager.getInstance on every register and send,
        // so it must be set before either call.
        mContext = context;
        mTkLocalBroadcastReceiver = new TkLocalBroadcastReceiver();
        mIntentFilter = new IntentFilter();
    }

    /**
     * 注册广播监听
     * @param actions
     * 针对广播消息的 action
     */
    public void registerListener(String[] actions,OnBroadcastListener listener){
        if (listener!=null) {
            if (actions != null && actions.length>0){
                if (mIntentFilter==null){
                    mIntentFilter = new IntentFilter();
                }
                for (String action : actions) {
                    mIntentFilter.addAction(action);
                    // One listener per action: registering another listener for an action replaces
                    // the earlier one. Actions are added to the filter even when they are already
                    // present.
                    mListenerHashMap.put(action, listener);
                }
            }
            // Runs even when actions is null or empty, re-registering the receiver with the
            // existing filter.
            register();
        }
    }

    /**
     * 发送广播消息
     * @param action
     * 发送广播消息
     * @param jsonObject
     * 广播消息的 Json 对象
     */
    public void sendBroadcast(String action,JSONObject jsonObject){
        Intent intent = new Intent(action);
        // jsonObject must not be null; it is sent as its string form under "params".
        intent.putExtra("params",jsonObject.toString());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 移除监听接口
     * @param actions
     */
    public void unRegisterListener(String[] actions){
        if(actions!=null && actions.length>0){
            for (String action : actions) {
                mListenerHashMap.remove(action);
            }
            mIntentFilter=null;//有一个需要移除的，则清空所有，重新添加。
        }
        if(mIntentFilter == null){
            mIntentFilter = new IntentFilter();
        }
        // IntentFilter has no way to remove an action, so the filter is rebuilt from the keys
        // still in the map: listening to "a" and "b" and then removing "a" leaves a filter with
        // only "b". When no keys remain, register() skips, the earlier registration stays, and
        // broadcasts for removed actions find no listener and are dropped.
        Set<String> actionsNote = mListenerHashMap.keySet();
        for (String action : actionsNote) {
            mIntentFilter.addAction(action);
        }
        register();
    }
}
