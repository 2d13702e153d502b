/*
 * Wraps the INorlatixResponse binder callback so results and errors can be sent to a caller in
 * another process, and lets the wrapper itself travel in a Parcel. Both send methods do nothing
 * when no callback is held and ignore RemoteException. isAlive pings the binder, and parceling
 * writes only the binder, which is read back through Stub.asInterface.
 */
package com.norlatix.common.data;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.norlatix.sdk.INorlatixResponse;

/**
 * {@link INorlatixResponse} 的封装类
 */
public class PaymentResponse implements Parcelable {

    private INorlatixResponse response;

    public PaymentResponse(INorlatixResponse response) {
        this.response = response;
    }

    public PaymentResponse(IBinder binder) {
        // asInterface returns the local object when the binder lives in this process and a proxy
        // otherwise. A null binder leaves response null, so every send becomes a no-op.
        this.response = INorlatixResponse.Stub.asInterface(binder);
    }

    /**
     * 发送成功结果
     *
     * @param result 结果
     */
    public void sendResult(Bundle result) {
        if (response == null) {
            return;
        }
        try {
            // A RemoteException, for example after the caller's process died, is ignored, so the
            // result is simply not delivered.
            response.onResult(result);
        } catch (RemoteException e) {
        }
    }

    /**
     * 发生错误时调用
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    public void sendError(int errorCode, String errorMessage) {
        sendError(errorCode, errorMessage, null);
    }

    /**
     * 发生错误时调用(带 errorData )
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     * @param result       errorData
     */
    public void sendError(int errorCode, String errorMessage, Bundle result) {
        if (response == null) {
            return;
        }

        if (result == null) {
            // An empty Bundle replaces null, so onError always receives a non-null Bundle.
            result = new Bundle();
        }

        try {
            response.onError(errorCode, errorMessage, result);
        } catch (RemoteException e) {
        }
    }

    public boolean isAlive() {
        // pingBinder returns false once the process hosting the callback has died.
        return response != null && response.asBinder().pingBinder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Requires a non-null response; the callback's binder is the only data written.
        dest.writeStrongBinder(response.asBinder());
    }

    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };

    private PaymentResponse(Parcel in) {
        // Mirrors the IBinder constructor, turning the parceled binder back into a local object or
        // proxy.
        response = INorlatixResponse.Stub.asInterface(in.readStrongBinder());
    }
}
