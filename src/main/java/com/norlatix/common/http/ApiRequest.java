package com.norlatix.common.http;

import androidx.annotation.NonNull;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;

import retrofit2.Call;

/**
 * A request pairs building a call with optional checking of its decoded result.
 */
public abstract class ApiRequest<T> {

    /**
     * 创建请求。
     *
     * @return Request a call
     * @throws PaymentException if create request failed
     */
    @NonNull
    public abstract Call<T> createCall() throws PaymentException;

    /**
     * 处理响应结果。
     *
     * @param result the result of response
     * @throws ServerException if result is invalid
     */
    public void onResult(T result) throws ServerException {

    }
}
