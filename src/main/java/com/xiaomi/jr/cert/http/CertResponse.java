/*
 * Response model holding an error code, a description and partner, process and user ids. It is
 * filled through the SerializedName keys or rebuilt from a Parcel, and isSuccess reports true only
 * for code 200.
 */
package com.xiaomi.jr.cert.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CertResponse implements Parcelable {
    public static final Creator<CertResponse> CREATOR = new Creator<CertResponse>() {
        @Override
        public CertResponse createFromParcel(Parcel source) {
            return new CertResponse(source);
        }

        @Override
        public CertResponse[] newArray(int size) {
            return new CertResponse[size];
        }
    };
    private static final int SUCCESS_CODE = 200;

    @SerializedName("errCode")
    private int mErrCode;

    @SerializedName("errDesc")
    private String mErrDesc;

    @SerializedName("partnerId")
    private String mPartnerId;

    @SerializedName("processId")
    private String mProcessId;

    @SerializedName("userId")
    private String mUserId;

    /**
     * Reads fields in exactly the order writeToParcel writes them, user id before process id;
     * changing one side without the other swaps values between fields.
     */
    public CertResponse(Parcel source) {
        mErrCode = source.readInt();
        mErrDesc = source.readString();
        mPartnerId = source.readString();
        mUserId = source.readString();
        mProcessId = source.readString();
    }

    public CertResponse() {}

    /**
     * Sets only the code and description; the three ids stay null.
     */
    public CertResponse(int errCode, String errDesc) {
        mErrCode = errCode;
        mErrDesc = errDesc;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public String getErrDesc() {
        return mErrDesc;
    }

    public String getPartnerId() {
        return mPartnerId;
    }

    public String getProcessId() {
        return mProcessId;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Compares against 200 only, so for example errCode 0 or 201 counts as failure.
     */
    public boolean isSuccess() {
        return mErrCode == SUCCESS_CODE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mErrCode);
        dest.writeString(mErrDesc);
        dest.writeString(mPartnerId);
        dest.writeString(mUserId);
        dest.writeString(mProcessId);
    }

}
