/*
 * Lazily builds a single CategoryApi from the client held by ClientHolder, with double-checked
 * locking on a volatile field so that concurrent first callers share one instance.
 */
package com.norlatix.codepay.api;

import com.xiaomi.jr.http.ClientHolder;

public class ApiHolder {
    private static volatile CategoryApi categoryApi;

    public static CategoryApi getCategoryApi() {
        if (categoryApi == null) {
            synchronized (ApiHolder.class) {
                if (categoryApi == null) {
                    categoryApi = ClientHolder.getClient().create(CategoryApi.class);
                }
            }
        }
        return categoryApi;
    }
}
