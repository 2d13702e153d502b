/*
 * Gives callers Observables of TkBusEvent filtered to a set of event numbers, and static post
 * methods that publish through RxBusHelper. toObservable takes its source from RxBusHelper, or
 * from an EventBusHelper listener when hasEventBusLibs is true, then getOnNextObservable tags each
 * event with the bus name. On an io thread it swaps events with a missing or unrequested number
 * for a blank TkBusEvent, then on the Android main thread drops events whose number is empty. get
 * returns a new instance each call.
 */
package com.jalvirex.framework.support.bus;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * desc   : 全局事件总线
 */
public class TkBus {
    TkDisposable mTkDisposable = new TkDisposable();

    private TkBus() {

    }

    public static TkBus get() {
        return new TkBus();
    }

    /**
     * 是否通过 EventBus 投递事件
     */
    static boolean hasEventBusLibs;

    /**
     * Completes at once without emitting; returned when no event numbers are requested.
     */
    private Observable<TkBusEvent> getNullObservable() {
        return Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
            @Override
            public void subscribe(ObservableEmitter<TkBusEvent> e) throws Exception {
                e.onComplete();
            }
        });
    }

    /**
     * 监听观察者事件
     *
     * @param busType            "RxBus"/"EventBus"
     * @param listenerEventNos
     * @param orginalObservables
     * @return
     */
    private Observable<TkBusEvent> getOnNextObservable(
            final String busType,
            final String[] listenerEventNos,
            Observable<TkBusEvent> orginalObservables) {
        return orginalObservables
                .observeOn(Schedulers.io())
                .map(new Function<TkBusEvent, TkBusEvent>() {
                    @Override
                    public TkBusEvent apply(TkBusEvent tkBus) throws Exception {
                        // The bus type is written onto the received event object itself, before
                        // any filtering.
                        tkBus.setBusType(busType);
                        if (TextUtils.isEmpty(tkBus.getEventNo())) {
                            //具体的接口肯定不能这么返回值 返回值为空的eventno
                            return new TkBusEvent();
                        }
                        boolean appearDot =false;
                            // Example: listening for {"A","B"}, an event "A" passes, while "C" is
                            // replaced by a new TkBusEvent and later dropped if its number is
                            // empty.
                            for (int i = 0; i < listenerEventNos.length; i++) {
                                if (tkBus.getEventNo().equals(listenerEventNos[i])) {
                                    //如果发现事件
                                    appearDot = true;
                                }
                            }
                            if (appearDot==false) {
                                return new TkBusEvent();
                            }
                        return tkBus;
                    }
                })//过滤掉有问题的事件
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<TkBusEvent, ObservableSource<TkBusEvent>>() {
                    @Override
                    public ObservableSource<TkBusEvent> apply(final TkBusEvent sneakyEvent) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
                            @Override
                            public void subscribe(ObservableEmitter<TkBusEvent> e) throws Exception {
                                // The inner Observable emits the event and completes, or just
                                // completes, so flatMap passes on only events with a number.
                                if (!TextUtils.isEmpty(sneakyEvent.getEventNo())) {
                                    e.onNext(sneakyEvent);
                                    e.onComplete();
                                } else {
                                    //过滤掉空事件
                                    e.onComplete();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 静态的方法  方便调用
     */
    public static void post(String eventNo, Object object) {
        // Wraps the number and payload into a new non-sticky TkBusEvent.
        post(false, new TkBusEvent(eventNo, object));
    }

    /**
     * 静态的方法  方便调用
     */
    public static void postSticky(TkBusEvent sneakyEvent) {
        post(true, sneakyEvent);
    }

    public Observable<TkBusEvent> toObservable(String eventNo0) {
        return toObservable(false,eventNo0);

    }

    public Observable<TkBusEvent> toObservableSticky(String eventNo0) {
        return toObservable(true,eventNo0);

    }

    /**
     * 静态的方法  方便调用
     */
    private static void post(boolean isStickyEvent, TkBusEvent sneakyEvent) {
        // Events are dispatched only through RxBusHelper; when hasEventBusLibs is true this method
        // does nothing.
        if (hasEventBusLibs == false) {
            if (isStickyEvent) {
                RxBusHelper.get().postSticky(sneakyEvent);
            } else {
                RxBusHelper.get().post(sneakyEvent);
            }

        }

    }

    public Observable<TkBusEvent> toObservable(String... eventNos) {
        return toObservable(false, eventNos);
    }

    public Observable<TkBusEvent> toObservableSticky(String... eventNos) {
        return toObservable(true, eventNos);
    }


    private Observable<TkBusEvent> toObservable(final boolean isStickyEvent, final String... eventNos) {

        // A null or empty list of numbers yields an Observable that completes immediately.
        if (eventNos == null || eventNos.length <= 0) {
            return getNullObservable();
        }
        Observable<TkBusEvent> originalObservables;
        if (hasEventBusLibs == false) {
            originalObservables = (isStickyEvent ?  RxBusHelper.get().toObservableSticky() :RxBusHelper.get().toObservable());
            return getOnNextObservable("RxBus", eventNos, originalObservables);
        } else {
            // Each subscription registers a forwarding listener on a fresh EventBusHelper, so
            // events reach subscribers only through that instance; this source never completes on
            // its own.
            return getOnNextObservable("EventBus", eventNos, Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
                        @Override
                        public void subscribe(final ObservableEmitter<TkBusEvent> subscriber) throws Exception {
                            if (isStickyEvent) {
                                EventBusHelper.get().registerSticky( new EventBusHelper.OnEventBusListener() {
                                            @Override
                                            public void onMessageEvent(TkBusEvent messageEvent) {
                                                subscriber.onNext(messageEvent);
                                            }
                                        }
                                );

                            } else {
                                EventBusHelper.get().register(new EventBusHelper.OnEventBusListener() {
                                            @Override
                                            public void onMessageEvent(TkBusEvent messageEvent) {
                                                subscriber.onNext(messageEvent);
                                            }
                                        }
                                );
                            }
                        }
                    })
            );
        }

    }




}
