/*
 * Lazily creates one shared UserInfoApi from the common Retrofit client with double-checked
 * locking; the volatile field makes the published instance visible to every thread.
 */
package com.norlatix.info.api;

import com.norlatix.common.http.ApiClient;

public class UserInfoApiHolder {

    private static volatile UserInfoApi instance;

    public static UserInfoApi getInstance() {
        if (instance == null) {
            synchronized (UserInfoApiHolder.class) {
                if (instance == null) {
                    instance = ApiClient.getClient().create(UserInfoApi.class);
                }
            }
        }
        return instance;
    }
}
