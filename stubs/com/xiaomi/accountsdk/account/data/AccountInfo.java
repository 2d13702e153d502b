package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class AccountInfo implements Parcelable {
    public final String userId;
    public final String serviceId;
    public final String passToken;
    public final String serviceToken;
    public final String security;

    public AccountInfo(String userId, String serviceId, String passToken, String serviceToken, String security) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.security = security;
    }

    protected AccountInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getUserId() {
        return userId;
    }

    public String getPassToken() {
        return passToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(serviceId);
        dest.writeString(passToken);
        dest.writeString(serviceToken);
        dest.writeString(security);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
