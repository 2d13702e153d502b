/*
 * Turns callback-based NetWorkService requests into RxJava Flowables. Each public request method
 * fills gaps in the RequestBean from overridable defaults (protocol, URL name, repeat-request
 * flag, quotation packet type), sends it, and pushes the JSONObject response into the emitter. The
 * two typed methods turn a nonzero error_no in the body into a NetResultErrorException.
 * rxJavaComplete and rxJavaError decide whether the stream terminates, leaving it open for TK
 * cache reads with DISKANDUPDATE or MEMORYANDUPDATE and for other beans that should cache.
 * Subscription runs on the Android main thread, and map converts the JSON to the caller's type.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork;

import android.text.TextUtils;

import com.android.jalvirex.framework.network.CacheType;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ProtocolType;
import com.android.jalvirex.framework.network.RequestBean;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.network.socket.QuotationPacketType;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseJsonbean;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;
import com.jalvirex.android.rxandmvplib.rxnetwork.net.NetResultErrorException;
import com.jalvirex.framework.support.network.DataResource;
import com.jalvirex.framework.support.network.TKRequestBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses override the four getters below to supply per-service defaults; they are read on each
 * subscription, not at construction.
 */
public class BaseNetWorkFactory implements INetWorkFactory{

    /**
     * Default protocol, applied only when the RequestBean has none.
     */
    public ProtocolType getRequestType() {
        return ProtocolType.HTTP;
    }

    /**
     * Default packet type for SocketRequestBean requests that leave it null; returning null makes
     * such requests end with an error.
     */
    public QuotationPacketType getQuotationPacketType() {
        return QuotationPacketType.A_Quotation;
    }

    /**
     * Empty by default, so a request without its own URL name ends with an error unless a subclass
     * overrides this.
     */
    public String getUrlName() {
        return "";
    }

    /**
     * Can only turn the repeat-request flag on: a bean already set to true keeps it whatever this
     * returns.
     */
    public boolean isIgnoreNetRepeatReq() {
        return false;
    }

    /**
     * Emits one object of tclass per successful response. Defaults are applied inside subscribe,
     * so the bean is changed each time the Flowable is subscribed, not when request is called.
     * subscribeOn runs that setup and the NetWorkService call on the main thread; map runs on
     * whichever thread the listener calls onNext from.
     */
    @Override
    public <T> Flowable<T> request(final RequestBean requestBean, final Class<T> tclass) {
        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final FlowableEmitter<JSONObject> e) throws Exception {
                // The caller's bean is modified in place, so the filled-in values remain on it
                // after the request.
                if (requestBean.getProtocolType() == null){
                    requestBean.setProtocolType(getRequestType());
                }
                if (TextUtils.isEmpty(requestBean.getUrlName())) {
                    if (TextUtils.isEmpty(getUrlName())) {
                        // A cancelled emitter is left alone; otherwise the missing URL name ends
                        // the stream with an error before any network call is made.
                        if (e.isCancelled()) return;
                        e.onError(new RuntimeException("没有指定请求地址"));
                        return;
                    }
                    requestBean.setUrlName(getUrlName());
                }
                if (requestBean.isIgnoreNetRepeatReq() == false) {
                    requestBean.setIgnoreNetRepeatReq(isIgnoreNetRepeatReq());
                }
                // Only socket requests need a quotation packet type; other beans skip this check.
                if (requestBean instanceof SocketRequestBean) {
                    SocketRequestBean socketRequestBean = (SocketRequestBean) requestBean;
                    if (socketRequestBean.getQuotationPacketType() == null) {
                        if (getQuotationPacketType() == null) {
                            if (e.isCancelled()) return;
                            e.onError(new RuntimeException("没有指定行情的包类型"));
                            return;
                        }
                        socketRequestBean.setQuotationPacketType(getQuotationPacketType());
                    }
                }
                Log.d("1-@@@@@@发起网络请求<T>: " + Thread.currentThread().getName());
                NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("2-@@@@@请求回调<T>: " + Thread.currentThread().getName());
                        // The body is parsed as BaseJsonbean only to read error_no: 0 means
                        // success, anything else goes to rxJavaError. For example error_no -1 with
                        // error_info "x" becomes NetResultErrorException("x", -1).
                        BaseJsonbean baseJsonbean = (BaseJsonbean) JsonParseUtil.parseJsonToObject(response, BaseJsonbean.class);
                        if (baseJsonbean.getError_no() != 0) {
                            rxJavaError(requestBean, e, new NetResultErrorException(baseJsonbean.getError_info(), baseJsonbean.getError_no()));
                            return;
                        }
                        // The raw JSON is emitted and converted later in map; whether onComplete
                        // follows depends on caching, as decided in rxJavaComplete.
                        e.onNext(response);
                        rxJavaComplete(requestBean, e);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        rxJavaError(requestBean, e, error);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<JSONObject, T>() {
                    @Override
                    public T apply(JSONObject jsonObject) throws Exception {
                        Log.d("3-@@@@@请求回调 map 操作<T>: " + Thread.currentThread().getName());
                        // When tclass extends BaseJsonbean, the full response text is also stored
                        // on the instance.
                        T tInstance = JsonParseUtil.parseJsonToObject(jsonObject, tclass);
                        if (tInstance instanceof BaseJsonbean) {
                            ((BaseJsonbean) tInstance).setResultStr(jsonObject.toString());
                        }
                        return tInstance;
                    }
                });
    }

    /**
     * Same setup and response handling as request, but map wraps error_info, error_no and dsName
     * in a BaseResultBean and parses the results array into a List of tclass.
     */
    @Override
    public <T> Flowable<BaseResultBean<T>> requestBaseResult(final RequestBean requestBean, final Class<T> tclass) {
        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final FlowableEmitter<JSONObject> e) throws Exception {
                if (requestBean.getProtocolType() == null) {
                    requestBean.setProtocolType(getRequestType());
                }
                if (TextUtils.isEmpty(requestBean.getUrlName())) {
                    if (TextUtils.isEmpty(getUrlName())) {
                        if (e.isCancelled()) return;
                        e.onError(new RuntimeException("没有指定请求地址"));
                        return;
                    }
                    requestBean.setUrlName(getUrlName());
                }
                if (requestBean.isIgnoreNetRepeatReq() == false) {
                    requestBean.setIgnoreNetRepeatReq(isIgnoreNetRepeatReq());
                }
                if (requestBean instanceof SocketRequestBean) {
                    SocketRequestBean socketRequestBean = (SocketRequestBean) requestBean;
                    if (socketRequestBean.getQuotationPacketType() == null) {
                        if (getQuotationPacketType() == null) {
                            if (e.isCancelled()) return;
                            e.onError(new RuntimeException("没有指定行情的包类型"));
                            return;
                        }
                        socketRequestBean.setQuotationPacketType(getQuotationPacketType());
                    }
                }
                Log.d("1-@@@@@@发起网络请求: " + Thread.currentThread().getName());
                NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("2-@@@@@请求回调: " + Thread.currentThread().getName());
                        BaseJsonbean baseJsonbean = (BaseJsonbean) JsonParseUtil.parseJsonToObject(response, BaseJsonbean.class);
                        if (baseJsonbean.getError_no() != 0) {
                            rxJavaError(requestBean, e, new NetResultErrorException(baseJsonbean.getError_info(), baseJsonbean.getError_no()));
                            return;
                        }
                        e.onNext(response);
                        rxJavaComplete(requestBean, e);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        rxJavaError(requestBean, e, error);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<JSONObject, BaseResultBean<T>>() {
                    @Override
                    public BaseResultBean<T> apply(JSONObject o) throws Exception {
                        Log.d("3-@@@@@请求回调 map 操作:" + Thread.currentThread().getName());
                        BaseJsonbean baseJsonbean = JsonParseUtil.parseJsonToObject(o, BaseJsonbean.class);
                        baseJsonbean.setResultStr(o.toString());
                        BaseResultBean<T> baseResultBean = new BaseResultBean<>();
                        baseResultBean.setError_info(baseJsonbean.getError_info());
                        baseResultBean.setError_no(baseJsonbean.getError_no());
                        baseResultBean.setDsName(baseJsonbean.getDsName());
                        try {
                            // Without a results array setResults is not called, and any parse
                            // failure is swallowed below, leaving only the error fields. For
                            // example {"error_no":0,"results":[{...},{...}]} yields a two-element
                            // list.
                            JSONArray jsonArray = o.optJSONArray("results");
                            if (null != jsonArray) {
                                List<T> list = JsonParseUtil.paseJsonToList(jsonArray.toString(), tclass);
                                baseResultBean.setResults(list);
                            }
                        } catch (Exception e) {}
                        return baseResultBean;
                    }
                });
    }

    /**
     * Passes the response JSONObject through unchanged with no error_no check, so a body with a
     * nonzero error_no still arrives through onNext.
     */
    @Override
    public Flowable<JSONObject> requestJsonObject(final RequestBean requestBean) {
        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final FlowableEmitter<JSONObject> e) throws Exception {
                if (requestBean.getProtocolType() == null) {
                    requestBean.setProtocolType(getRequestType());
                }
                if (TextUtils.isEmpty(requestBean.getUrlName())) {
                    if (TextUtils.isEmpty(getUrlName())) {
                        if (!e.isCancelled()) {
                            e.onError(new RuntimeException("没有指定请求地址"));
                        }
                        return;
                    } else {
                        requestBean.setUrlName(getUrlName());
                    }
                }
                if (requestBean.isIgnoreNetRepeatReq() == false) {
                    requestBean.setIgnoreNetRepeatReq(isIgnoreNetRepeatReq());
                }
                if (requestBean instanceof SocketRequestBean) {
                    SocketRequestBean socketRequestBean = (SocketRequestBean) requestBean;
                    if (socketRequestBean.getQuotationPacketType() == null) {
                        if (getQuotationPacketType() == null) {
                            if (e.isCancelled()) return;
                            e.onError(new RuntimeException("没有指定行情的包类型"));
                            return;
                        }
                        socketRequestBean.setQuotationPacketType(getQuotationPacketType());
                    }
                }
                NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        e.onNext(response);
                        rxJavaComplete(requestBean, e);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        rxJavaError(requestBean, e, error);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Called right after each onNext. When it skips onComplete, the subscriber gets no terminal
     * event from this response and stays subscribed. For beans other than TKRequestBean,
     * shouldCache alone decides.
     */
    private void rxJavaComplete(RequestBean requestBean, FlowableEmitter<JSONObject> e) {
        //如果是TKRequestBean并且数据从缓存中读取且缓存类型为DISKANDUPDATE或MEMORYANDUPDATE，不做任何操作，否则调用e.onComplete()
        if (requestBean instanceof TKRequestBean) {
            TKRequestBean tkRequestBean = (TKRequestBean) requestBean;
            // For example DataResource.CACHE with DISKANDUPDATE gives false, so the stream stays
            // open; CACHE with another cache type, or either update type from a source other than
            // CACHE, gives true.
            boolean isComplete = !(tkRequestBean.getDataResource() == DataResource.CACHE &&
                    (tkRequestBean.getCacheType() == CacheType.DISKANDUPDATE || tkRequestBean.getCacheType() == CacheType.MEMORYANDUPDATE));
            if (isComplete) {
                e.onComplete();
            }
        } else {
            if (!requestBean.shouldCache()) {
                e.onComplete();
            }
        }
    }

    /**
     * Counterpart of rxJavaComplete for failures. When it suppresses the error, the subscriber
     * sees neither an error nor completion from this failure.
     */
    private void rxJavaError(RequestBean requestBean, FlowableEmitter<JSONObject> e, Throwable error) {
        //如果是TKRequestBean并且数据从缓存中读取且缓存类型为DISKANDUPDATE或MEMORYANDUPDATE，不做任何操作，否则调用e.onError(error)
        if (requestBean instanceof TKRequestBean) {
            TKRequestBean tkRequestBean = (TKRequestBean) requestBean;
            boolean isError = !(tkRequestBean.getDataResource() == DataResource.CACHE
                    && (tkRequestBean.getCacheType() == CacheType.DISKANDUPDATE || tkRequestBean.getCacheType() == CacheType.MEMORYANDUPDATE));
            // isCancelled is checked because in RxJava 2 an onError after cancellation goes to the
            // global RxJavaPlugins error handler instead of the subscriber.
            if (isError && !e.isCancelled()) {
                e.onError(error);
            }
        } else {
            // For a non-TK bean with shouldCache true, errors are dropped entirely.
            if (!requestBean.shouldCache() && !e.isCancelled()) {
                e.onError(error);
            }
        }
    }

    /**
     * Convenience overload that builds a plain RequestBean (neither TK nor socket), so completion
     * follows shouldCache and any unset protocol falls back to getRequestType.
     */
    public <T> Flowable<T> request(String urlName, HashMap<String, String> param, Class<T> tclass){
        RequestBean requestBean = new RequestBean();
        requestBean.setParam(param);
        requestBean.setUrlName(urlName);
        return request(requestBean, tclass);
    }
}
