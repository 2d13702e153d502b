package com.norlatix.common.task;

import android.util.Log;

import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixResponse;

import g.b.a;

import java.util.concurrent.atomic.AtomicReference;

import l.c_2;
import l.s;

import m.b_2;
import m.h_2;
import m.i_2;
import m.q.e_2;

public class RxUtils {
    private static final String TAG = "RxUtils";

    /**
     * 处理 {@link Task}
     * @param task 任务
     * @param subscriber 支持取消的处理时间
     * @param <T> 处理结果
     * @return Subscription
     */
    public static <T> i_2 subscribe(b_2.j0<T> task, BaseSubscriber<T> subscriber) {
        return toObservable(task).a(subscriber);
    }

    public static <T> i_2 subscribeLogged(b_2.j0<T> task) {
        return toObservable(task).b(new m.l.b_2<T>() {
            @Override
            public void call(T t) {
                Log.v(TAG, "handle task success");
            }
        }, new m.l.b_2<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.v(TAG, "error happened.", throwable);
            }
        });
    }

    public static <T> i_2 subscribeWithCallbacks(b_2.j0<T> task, m.l.b_2<T> onSuccess, m.l.b_2<Throwable> onFailure) {
        return toObservable(task).b(onSuccess, onFailure);
    }

    public static <T> i_2 subscribeWithOnSuccess(b_2.j0<T> task, m.l.b_2<T> onSuccess) {
        return toObservable(task).b(
                onSuccess,
                new m.l.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.v(TAG, "error happened.", throwable);
                    }
                }
        );
    }

    /**
     * The task runs on the scheduler from e_2.c() and results arrive through rx.android.d.a.a().
     */
    public static <T> b_2<T> toObservable(b_2.j0<T> task) {
        a.a(task);
        return b_2.a(task).d(e_2.c()).a(rx.android.d.a.a());
    }

    /**
     * 处理 {@link c_2}
     *
     * @param call 请求
     * @param subscriber 处理结果
     * @param <T> 返回数据
     * @return Subscription
     */
    public static <T> i_2 subscribeCall(c_2<T> call, BaseSubscriber<T> subscriber) {
        // The call is checked before any Observable is built.
        k.i.c_2.a(call);
        return callToObservable(call).a(subscriber);
    }

    private static <T> b_2<T> callToObservable(final c_2<T> call) {
        return b_2.a(new b_2.j0<T>() {
            @Override
            public void call(final h_2<? super T> emitter) {
                // The asynchronous enqueue runs the request; the emitter gets a value only for a
                // successful response.
                call.a(new l.e_2<T>() {
                    @Override
                    public void onFailure(c_2<T> call, Throwable t) {
                        emitter.onError(t);
                    }

                    @Override
                    public void onResponse(c_2<T> call, s<T> response) {
                        if (response.e()) {
                            emitter.a(response.a());
                            emitter.onCompleted();
                        } else {
                            // A non-successful response becomes a ServerException carrying the
                            // values read from the response.
                            ServerException exception = new ServerException(response.b(),
                                    response.f(), response.a());
                            emitter.onError(exception);
                        }
                    }
                });
            }
        }).d(e_2.c()).a(rx.android.d.a.a());
    }


    /**
     * 处理 {@link c_2}
     * @param call 请求
     * @param callback {@link com.norlatix.common.http.ApiCallback}风格的回调
     * @param <T> 返回数据类型
     * @return Subscription
     */
    public static <T extends NorlatixResponse> i_2 executeCall(final c_2<T> call, final ApiCallback<T> callback) {
        k.i.c_2.a(call);
        return b_2.a(new b_2.j0<s<T>>() {
            @Override
            public void call(h_2<? super s<T>> emitter) {
                try {
                    // execute runs synchronously on the subscribed scheduler; a response is passed
                    // on whatever its status, and the callback has to check it.
                    s<T> response = call.execute();
                    emitter.a(response);
                    emitter.onCompleted();
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
            }
        }).d(e_2.c()).a(rx.android.d.a.a()).b(new m.l.b_2<s<T>>() {
            @Override
            public void call(s<T> response) {
                callback.onResponse(call, response);
            }
        }, new m.l.b_2<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        });
    }

    /**
     * 处理
     * @param factory   ApiRequest
     * @param callback  {@link com.norlatix.common.http.ApiCallback}风格的回调
     * @param <T>       返回数据类型
     * @return          Subscription
     **/
    public static<T extends NorlatixResponse> i_2 executeFactory(final ApiRequest<T> factory, final ApiCallback<T> callback) {
        k.i.c_2.a(factory);
        // The call is created inside the subscription, so this reference carries it out to the
        // callbacks.
        final AtomicReference<c_2<T>> callRef = new AtomicReference<>();
        return b_2.a(new b_2.j0<s<T>>() {
            @Override
            public void call(h_2<? super s<T>> emitter) {
                try {
                    c_2<T> call = factory.createCall();
                    callRef.set(call);
                    s<T> response = call.execute();
                    // onResult runs on the background thread before the callback; if it throws,
                    // the callback gets onFailure instead of onResponse.
                    factory.onResult(response.a());
                    emitter.a(response);
                    emitter.onCompleted();
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
            }
        })
                .d(e_2.c())
                .a(rx.android.d.a.a())
                .b(new m.l.b_2<s<T>>() {
                    @Override
                    public void call(s<T> response) {
                        callback.onResponse(callRef.get(), response);
                    }
                }, new m.l.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The reference is still null if createCall itself threw.
                        callback.onFailure(callRef.get(), throwable);
                    }
                });
    }

}
