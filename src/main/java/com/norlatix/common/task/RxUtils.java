/*
 * Bridges OnSubscribe sources such as Task, and Retrofit calls, to RxJava 1 observables that run
 * on the io scheduler and deliver on the Android main thread. The subscribe helpers differ only in
 * how values and errors are consumed. Enqueued calls turn non-2xx responses into ServerException,
 * while executed calls hand every response, whatever its status, to an ApiCallback.
 */
package com.norlatix.common.task;

import android.util.Log;

import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixResponse;


import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RxUtils {
    private static final String TAG = "RxUtils";

    /**
     * 处理 {@link Task}
     * @param task 任务
     * @param subscriber 支持取消的处理时间
     * @param <T> 处理结果
     * @return Subscription
     */
    public static <T> Subscription subscribe(Observable.OnSubscribe<T> task, BaseSubscriber<T> subscriber) {
        // BaseSubscriber's final onNext and onError route the value and any error through its own
        // handlers on the main thread.
        return toObservable(task).subscribe(subscriber);
    }

    /**
     * Both actions only log at verbose level, so success is just noted and errors are logged
     * instead of being thrown as unhandled.
     */
    public static <T> Subscription subscribeLogged(Observable.OnSubscribe<T> task) {
        return toObservable(task).subscribe(new Action1<T>() {
            @Override
            public void call(T t) {
                Log.v(TAG, "handle task success");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.v(TAG, "error happened.", throwable);
            }
        });
    }

    /**
     * Both actions run on the main thread; the error action receives whatever the source passes to
     * onError, such as an exception thrown by a Task's fill.
     */
    public static <T> Subscription subscribeWithCallbacks(Observable.OnSubscribe<T> task, Action1<T> onSuccess, Action1<Throwable> onFailure) {
        return toObservable(task).subscribe(onSuccess, onFailure);
    }

    /**
     * Same as subscribeWithCallbacks, but the error action only logs, so failures reach no caller
     * code.
     */
    public static <T> Subscription subscribeWithOnSuccess(Observable.OnSubscribe<T> task, Action1<T> onSuccess) {
        return toObservable(task).subscribe(
                onSuccess,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.v(TAG, "error happened.", throwable);
                    }
                }
        );
    }

    /**
     * The task runs on Schedulers.io() and results arrive through AndroidSchedulers.mainThread().
     */
    public static <T> Observable<T> toObservable(Observable.OnSubscribe<T> task) {
        // A null task fails here with NullPointerException rather than later, when the observable
        // is subscribed.
        java.util.Objects.requireNonNull(task);
        // subscribeOn makes the source's call(Subscriber) run on an io thread, which suits
        // Task.call, whose first step is AppUtils.assertNotMainThread; observeOn moves the
        // emissions to the main thread.
        return Observable.create(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 处理 {@link Call}
     *
     * @param call 请求
     * @param subscriber 处理结果
     * @param <T> 返回数据
     * @return Subscription
     */
    public static <T> Subscription subscribeCall(Call<T> call, BaseSubscriber<T> subscriber) {
        java.util.Objects.requireNonNull(call);
        return callToObservable(call).subscribe(subscriber);
    }

    /**
     * Wraps Retrofit's asynchronous enqueue: transport failures become onError, and a successful
     * response emits one value followed by completion.
     */
    private static <T> Observable<T> callToObservable(final Call<T> call) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> emitter) {
                call.enqueue(new retrofit2.Callback<T>() {
                    @Override
                    public void onFailure(Call<T> call, Throwable t) {
                        emitter.onError(t);
                    }

                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        // Only a 2xx response emits its body, which can still be null. Any other
                        // status becomes a ServerException carrying the HTTP code, the message and
                        // the body, which Retrofit leaves null for unsuccessful responses.
                        if (response.isSuccessful()) {
                            emitter.onNext(response.body());
                            emitter.onCompleted();
                        } else {
                            ServerException exception = new ServerException(response.code(),
                                    response.message(), response.body());
                            emitter.onError(exception);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 处理 {@link Call}
     * @param call 请求
     * @param callback {@link com.norlatix.common.http.ApiCallback}风格的回调
     * @param <T> 返回数据类型
     * @return Subscription
     */
    public static <T extends NorlatixResponse> Subscription executeCall(final Call<T> call, final ApiCallback<T> callback) {
        java.util.Objects.requireNonNull(call);
        return Observable.create(new Observable.OnSubscribe<Response<T>>() {
            @Override
            public void call(Subscriber<? super Response<T>> emitter) {
                try {
                    // execute blocks on the io thread, and any status code, error statuses
                    // included, is passed on as a Response. Only thrown exceptions, such as IO
                    // failures, go to onError.
                    Response<T> response = call.execute();
                    emitter.onNext(response);
                    emitter.onCompleted();
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Response<T>>() {
            @Override
            public void call(Response<T> response) {
                // Runs on the main thread with the raw Response, so the callback has to check the
                // status itself.
                callback.onResponse(call, response);
            }
        }, new Action1<Throwable>() {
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
    public static<T extends NorlatixResponse> Subscription executeFactory(final ApiRequest<T> factory, final ApiCallback<T> callback) {
        java.util.Objects.requireNonNull(factory);
        // The Call is created on the io thread inside the subscription, so this holder carries it
        // to the main-thread callbacks. It is still null there if createCall threw.
        final AtomicReference<Call<T>> callRef = new AtomicReference<>();
        return Observable.create(new Observable.OnSubscribe<Response<T>>() {
            @Override
            public void call(Subscriber<? super Response<T>> emitter) {
                try {
                    Call<T> call = factory.createCall();
                    callRef.set(call);
                    Response<T> response = call.execute();
                    // onResult gets the body, which is null for non-2xx responses, on the io
                    // thread before the callback runs. If it throws, the request goes to onFailure
                    // even though a response arrived.
                    factory.onResult(response.body());
                    emitter.onNext(response);
                    emitter.onCompleted();
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<T>>() {
                    @Override
                    public void call(Response<T> response) {
                        callback.onResponse(callRef.get(), response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onFailure(callRef.get(), throwable);
                    }
                });
    }

}
