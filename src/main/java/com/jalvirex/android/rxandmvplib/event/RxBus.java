/*
 * Provides an app-wide event bus: post pushes any object into one serialized PublishProcessor, and
 * subscribers take the whole stream or a per-type view of it. Sticky events are kept in a map
 * keyed by their runtime class; postStick stores and posts, toFlowableStick merges a stored event
 * into the live stream, and the remove methods drop entries.
 */
package com.jalvirex.android.rxandmvplib.event;

import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.concurrent.ConcurrentHashMap;

public class RxBus {
    /**
     * 使用单例模式
     */
    private static class Holder {
        private static final RxBus BUS = new RxBus();
    }

    public static RxBus get() {
        return Holder.BUS;
    }

    /**
     * 按类型保存粘性事件
     */
    private ConcurrentHashMap<Class, Object> mConcurrentHashMap = new ConcurrentHashMap<>();

    private final FlowableProcessor<Object> mBus;

    private RxBus() {
        // toSerialized makes onNext calls from different threads reach subscribers one at a time;
        // a PublishProcessor delivers only to those already subscribed and replays nothing.
        mBus = PublishProcessor.create().toSerialized();
    }

    /**
     * 判断是否注册 观察者
     */
    public boolean hasSubscribers() {
        return mBus.hasSubscribers();
    }

    /**
     * 发送事件
     */
    public void post(Object object) {
        mBus.onNext(object);
    }

    /**
     * 普通，获取Flowable 可设置过滤
     */
    public Flowable<Object> toFlowable() {
        return mBus;
    }
    /**
     * 获取 Flowable
     */
    public <T> Flowable<T> toFlowable(Class<T> tClass) {
        return mBus.ofType(tClass);
    }
    /**
     * 含有 粘性事件， 就拿取已保存的粘性事件，然后和 流线事件一起发送
     */
    public <T> Flowable<T> toFlowableStick(Class<T> tClass) {
        // The stored event is looked up when this Flowable is built, not when it is subscribed,
        // and by exact class, so a sticky of a subclass is not found here.
        final Object o = mConcurrentHashMap.get(tClass);
        if (o != null){
            // The one-shot source emits the stored event to each subscriber and never completes,
            // so the merged stream keeps receiving live events afterwards.
            return mBus.ofType(tClass).mergeWith(Flowable.create(new FlowableOnSubscribe<T>() {
                @Override
                public void subscribe(FlowableEmitter<T> e) throws Exception {
                    //发送 粘性信息
                    e.onNext((T)o);
                }
            }, BackpressureStrategy.BUFFER));
        }else {
            return mBus.ofType(tClass);
        }
    }
    /**
     *  移除该类型的粘性事件
     */

    public <T> void destroyStick(Class<T> tClass){
        removeStickEvent(tClass);
    }

    /**
     *发送 粘性事件  粘性事件 一直会保存，除非容器被清空或被移除
     * @param object
     */
    public void postStick(Object object){
        Class<?> aClass = object.getClass();
        Object o = mConcurrentHashMap.get(aClass);
        // Only the first sticky of a class is stored; postStick(a1) then postStick(a2) posts both
        // live, but toFlowableStick replays a1 until removeStickEvent clears it.
        if (o == null){
            mConcurrentHashMap.put(aClass,object);
        }
        post(object);
    }
    public void removeAllStickEvent(){
        mConcurrentHashMap.clear();
    }
    public <T> void removeStickEvent(Class<T> tClass) {
        mConcurrentHashMap.remove(tClass);
    }
    /**

     * 获取唯一key

     */

    private String buildEventKey(String eventName, String eventTag) {

        // Event name "login" with tag "ok" gives "login:ok"; a null or empty tag gives just
        // "login".
        StringBuilder eventKeyBuilder = new StringBuilder();

        eventKeyBuilder.append(eventName);

        if (!TextUtils.isEmpty(eventTag)) {


            eventKeyBuilder.append(":").append(eventTag);
        }

        return eventKeyBuilder.toString();

    }


}
