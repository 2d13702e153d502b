/*
 * Response envelope holding a code, error text, success flag and typed value behind plain
 * accessors; the JsonAdapter annotation makes Gson read and write it through
 * MiFiResponseTypeAdapterFactory.
 */
package com.xiaomi.jr.http.response;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.http.model.adapter.MiFiResponseTypeAdapterFactory;

@JsonAdapter(MiFiResponseTypeAdapterFactory.class)
public class ApiResponse<T> extends BaseResponse {
    @SerializedName("code")
    private int mCode;

    @SerializedName("error")
    private String mError;

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("value")
    private T mValue;

    public void setCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public String getError() {
        return mError;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public T getValue() {
        return mValue;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setSuccess(Boolean success) {
        mSuccess = success;
    }

    public void setError(String error) {
        mError = error;
    }

    public void setValue(T value) {
        mValue = value;
    }
}
