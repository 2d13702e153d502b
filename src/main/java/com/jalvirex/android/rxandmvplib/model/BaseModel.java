/*
 * Creates the service for the given class once via NetWorkBuilder at construction and returns it
 * from getService.
 */
package com.jalvirex.android.rxandmvplib.model;

import com.jalvirex.android.rxandmvplib.rxnetwork.net.NetWorkBuilder;

public class BaseModel<T>{
    private T service;

    public BaseModel(Class<T> serviceClass) {
        NetWorkBuilder builder = new NetWorkBuilder();
        service = builder.create(serviceClass);
    }

    public T getService() {
        return service;
    }
}
