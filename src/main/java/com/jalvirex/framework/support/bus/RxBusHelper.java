/*
 * Runs a process-wide event bus with two channels. The plain channel delivers an event only to
 * current subscribers. The sticky channel replays every event ever posted to each new subscriber.
 * Both relays are serialized, so posts from several threads reach subscribers one at a time.
 * Subscribers attach through toObservable or toObservableSticky, which pass every event through a
 * shared filter that accepts all of them.
 */
package com.jalvirex.framework.support.bus;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.ReplayRelay;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

/**
 * desc   : 基于RxRelay的RxBus类
 */
class RxBusHelper {
    /**
     * 获取单例
     */
    public static RxBusHelper get() {
        return RxBusInner.rxBusInstance;
    }

    /**
     * 持有者保证获取单例的线程安全
     */
    static class RxBusInner {
        /**
         * Built on the first call to get(), when the JVM initializes this holder class.
         */
        static RxBusHelper rxBusInstance = new RxBusHelper();

    }

    //Subject同时充当了Observer和Observable的角色，
    // 但是它是非线程安全的，要避免多个线程调用它的方法（包括它的 onNext
    // 方法），在 RxJava2 中，Subject 类下还有其他的几个子类。
    // 我们可以换成 PublishRelay，它是线程安全的

    private Relay<TkBusEvent> bus = PublishRelay.<TkBusEvent>create().toSerialized();
    /**
     * ReplayRelay.create keeps every posted event without limit, so the sticky history grows for
     * the life of the process.
     */
    private Relay<TkBusEvent> stickyBus = ReplayRelay.<TkBusEvent>create().toSerialized();

    private RxBusHelper() {

    }

    /**
     * One predicate is shared by both channels. setEventNo ignores its argument and returns the
     * same instance.
     */
    private BusPredicate predicate = new BusPredicate();

    /**
     * 判断是否有观察者
     *
     * @return
     */
    public boolean hasObservers() {
        return bus.hasObservers();
    }

    /**
     * 判断是否有观察者
     *
     * @return
     */
    public boolean hasObserversSticky() {
        return stickyBus.hasObservers();
    }

    /**
     * 对外提供post方法
     *
     * @param event
     */
    public void post(TkBusEvent event) {
        // Relays never terminate; with no subscriber, an event posted here is simply dropped.
        bus.accept(event);
    }

    /**
     * 对外提供post方法
     *
     * @param event
     */
    public void postSticky(TkBusEvent event) {
        stickyBus.accept(event);
    }

    /**
     * 可以通过过滤条件发送给或者不发给订阅者
     * 用relay是因为他是线程安全的
     *
     * @return
     */
    public Observable<TkBusEvent> toObservable() {
        return bus.filter(predicate.setEventNo(null));
    }

    public Observable<TkBusEvent> toObservableSticky() {
        return stickyBus.filter(predicate.setEventNo(null));
    }

    private class BusPredicate implements Predicate<TkBusEvent> {

        public BusPredicate setEventNo(String eventNo) {
            return this;
        }

        @Override
        public boolean test(TkBusEvent tkBusEvent) throws Exception {

            return true;
        }
    }

}
