/*
 * Hook that takes a DataRequest and returns the request to use in its place.
 */
package com.norlatix.common.interceptor;

import com.norlatix.common.data.DataRequest;

public interface DataInterceptor {
    DataRequest intercept(DataRequest request);
}
