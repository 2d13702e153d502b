package com.xiaomi.jr.hybrid;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HybridUtils {

    public static boolean debugMode = false;

    private static final Executor executor = Executors.newCachedThreadPool();

    private static final Gson gson = new GsonBuilder()
            .disableHtmlEscaping().create();

    /**
     * 执行callback
     * @param request HybridRequest request
     * @param callbackId callbackId
     * @param params 执行后结果
     */
    public static void invokeCallback(HybridRequest request, int callbackId, Object params) {
        invokeCallback(request, callbackId, params, null);
    }

    /**
     * 执行callback
     * @param request HybridRequest request
     * @param callbackId callbackId
     * @param params 执行后结果
     * @param jsCallback callback对应的HybridCallback
     */
    public static void invokeCallback(HybridRequest request, int callbackId, Object params, HybridInvoker.HybridCallback jsCallback) {
        if (jsCallback != null) {
            ActivityResultDispatcher.register(jsCallback);
        }
        HybridInvoker invoker = request.getContext().getInvoker();
        if (invoker != null) {
            invoker.dispatch(callbackId, params, jsCallback);
        }
    }

    /**
     * 获取Context
     * @param request HybridRequest
     * @return context
     */
    public static Context getContext(HybridRequest request) {
        return request.getContext().getContext();
    }

    /**
     * 获取callback执行后返回结果
     * @param request HybridRequest
     * @param callbackId callbackId
     * @return 指定callback执行后返回的内容
     */
    public static Object fetchResult(HybridRequest request, int callbackId) {
        return request.getContext().getInvoker().getResult(callbackId);
    }

    /**
     * 获取Activity
     * @param request HybridRequest
     * @return Activity
     */
    public static Activity getActivity(HybridRequest request) {
        return request.getContext().getActivity();
    }

    /**
     * 发送response
     * @param request HybridRequest
     * @param response HybridResponse
     */
    public static void sendResponse(HybridRequest request, HybridResponse response) {
        request.getContext().sendResponse(response, request.getValue());
    }

    /**
     * 在线程池中执行任务
     * @param task 任务
     */
    public static void runAsync(Runnable task) {
        executor.execute(task);
    }

    public static Gson getGson() {
        return gson;
    }
}
