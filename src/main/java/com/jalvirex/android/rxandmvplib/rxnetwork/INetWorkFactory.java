/*
 * Declares three Flowable request styles over a RequestBean: mapped to a class, wrapped in
 * BaseResultBean with a results list, or the raw JSONObject.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork;

import com.android.jalvirex.framework.network.RequestBean;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;

import io.reactivex.Flowable;

import org.json.JSONObject;

public interface INetWorkFactory{
    <T> Flowable<BaseResultBean<T>> requestBaseResult(RequestBean requestBean, Class<T> tclass);
    <T> Flowable<T> request(RequestBean requestBean, Class<T> tclass);
    Flowable<JSONObject> requestJsonObject(RequestBean requestBean);
}
