/*
 * Fans parsed market data out to registered callbacks on one background thread, and keeps
 * subscription lists per page key. Producers call push, which updates a rolling average of the gap
 * between pushes and queues the JSONObject with its code on a HandlerThread; that thread hands it
 * to every IPush registered by tag. Callbacks and subscription lists live in concurrent maps, so
 * they can change while delivery runs, and quit stops the thread and drops queued data.
 */
package com.android.jalvirex.framework.push.utils.manger;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.jalvirex.framework.push.interfaces.IPush;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 描述：消息分发单例对象管理类
 */

public class PushMangerHelper {

    /**
     * Volatile so the unlocked read in getInstance never sees a partly built instance.
     */
    private static volatile PushMangerHelper mangerHelper; // 用于单例
    private ConcurrentHashMap<String, IPush> iPushMap = new ConcurrentHashMap<>();
    /**
     * Lists are stored and returned as given, not copied, and ConcurrentHashMap rejects null keys
     * and values with a NullPointerException.
     */
    private ConcurrentHashMap<String, ArrayList<String>> subStockMap = new ConcurrentHashMap<>();
    private int size = 0;
    private String lastKey = "";
    public long lastPushDatasTimeMillis = System.currentTimeMillis();
    public int averagePushTime = 3000;
    private int pushDatasCount = 0;
    private int tempTotalTime = 0;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private int testCount;

    /**
     * 描述：获取单例对象
     *
     * @return PushMangerHelper 单例对象
     */
    public static PushMangerHelper getInstance() {
        // The first call builds the instance, which also starts the delivery thread; the lock is
        // taken only while the field is still null.
        if (mangerHelper == null) {
            synchronized (PushMangerHelper.class) {
                if (mangerHelper == null) {
                    mangerHelper = new PushMangerHelper();
                }
            }
        }
        return mangerHelper;
    }

    private PushMangerHelper() {
        mHandlerThread = new HandlerThread("PushMangerHelper");
        mHandlerThread.start();
        // Bound to the HandlerThread's looper, so handleMessage runs on that thread in the order
        // push queued the messages.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                for (Map.Entry<String, IPush> entry : iPushMap.entrySet()) {
                    if (TextUtils.isEmpty(entry.getKey())) {
                        continue;
                    }
                    // Looked up again because unRegister may remove the tag after iteration
                    // reached it; a null then skips that tag.
                    IPush iPush = iPushMap.get(entry.getKey());
                    if (iPush != null) {
                        // Every callback gets the same JSONObject instance, so a change made by
                        // one callback is seen by the ones after it.
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        iPush.pushQuotationData(msg.what,jsonObject);
                    }
                }
            }
        };
    }

    /**
     * 描述：普通推送处理次数计算 每10次计算一次平均时间 根据平均时间动态调整
     */
    private void pushNorDatasHandle() {
        pushDatasCount++;
        tempTotalTime += (System.currentTimeMillis() - lastPushDatasTimeMillis);
        lastPushDatasTimeMillis = System.currentTimeMillis();
        // The first gap is measured from construction. Example: 10 gaps summing 25000 ms give
        // 2500, raised to 3000; 45000 gives 4500, kept; 150000 gives 15000, cut to 10000. Count
        // and total then restart at zero.
        if (pushDatasCount == 10) {
            int i = tempTotalTime / pushDatasCount;
            averagePushTime = i;
            averagePushTime = i < 3000 ? 3000 : i;
            averagePushTime = averagePushTime > 10000 ? 10000 : averagePushTime;
            pushDatasCount = 0;
            tempTotalTime = 0;
        }
    }

    /**
     * 描述：获取当前需要订阅的股票列表 可能相同需要做去重处理
     */
    public ArrayList<String> getAllSubscribeList() {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String>> entry : subStockMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            ArrayList<String> list = subStockMap.get(entry.getKey());
            if (list != null) {
                stringArrayList.addAll(list);
            }
        }
        // The HashSet drops entries repeated across keys, so the result has no duplicates and no
        // fixed order; with no lists it is empty.
        HashSet hashSet = new HashSet(stringArrayList);
        return new ArrayList<>(hashSet);
    }

    /**
     * 描述：获取某个页面订阅列表
     *
     * @param stockList 当前需要获取订阅的key
     * @return ArrayList<String> stock list
     */
    public ArrayList<String> getSubscribeList(String stockList) {
        // Returns the stored list itself, or null when the key has none.
        return subStockMap.get(stockList);
    }

    /**
     * 描述：将行情数据分发给所有已注册的回调对象
     *
     * @param msg  行情数据
     * @param code 识别码
     */
    public void push(int code, JSONObject msg) {
        // A null payload returns before timing, so it neither counts toward the average nor
        // reaches callbacks.
        if (msg == null) {
            return;
        }
        pushNorDatasHandle();
        Message message = Message.obtain();
        message.what = code;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * 描述：添加订阅列表
     *
     * @param stockList 请求数据key
     * @param subject   订阅列表
     */
    public void putSubscribeList(String stockList, ArrayList<String> subject) {
        subStockMap.put(stockList, subject);
    }

    /**
     * 描述：退出handler线程使用
     */
    public void quit() {
        if (mHandler != null) {
            // Clears queued messages first so data still waiting is never delivered.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
        }
    }

    /**
     * 描述：注册接口
     *
     * @param tag   画面tag,例如 MF001-1
     * @param iPush 注册回调对象
     */
    public void register(String tag, IPush iPush) {
        if (iPush == null || TextUtils.isEmpty(tag)) {
            return;
        }

        // An existing tag keeps its first callback; the new one is ignored rather than replacing
        // it.
        IPush push = iPushMap.get(tag);
        if (push != null) {
            return;
        }

        iPushMap.put(tag, iPush);
        size++;
        lastKey = tag;
    }

    /**
     * 描述：删除某页面订阅接口
     *
     * @param stockList 删除列表key
     */
    public void removeSubscribeList(String stockList) {
        subStockMap.remove(stockList);
    }

    /**
     * 描述：解注册接口
     *
     * @param tag 画面tag,例如 MF001-1
     */
    public void unRegister(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        IPush push = iPushMap.get(tag);
        if (push == null) {
            return;
        }

        iPushMap.remove(tag);
        size--;
    }

}
