package com.xiaomi.phonenum.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A phone number of a SIM slot with the carrier token that certifies it, and the source (the appId)
 * it was issued for. equals ignores source.
 */
public class AccountCertification implements Parcelable {
    public final int slotIndex;
    public final String phoneNumber;
    public final String token;
    public final String source;

    public AccountCertification(int slotIndex, String phoneNumber, String token, String source) {
        this.slotIndex = slotIndex;
        this.phoneNumber = phoneNumber;
        this.token = token;
        this.source = source;
    }

    protected AccountCertification(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccountCertification)) {
            return false;
        }
        AccountCertification other = (AccountCertification) o;
        return slotIndex == other.slotIndex && TextUtils.equals(phoneNumber, other.phoneNumber)
                && TextUtils.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * slotIndex + (phoneNumber != null ? phoneNumber.hashCode() : 0))
                + (token != null ? token.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slotIndex);
        dest.writeString(phoneNumber);
        dest.writeString(token);
        dest.writeString(source);
    }

    public static final Creator<AccountCertification> CREATOR = new Creator<AccountCertification>() {
        @Override
        public AccountCertification createFromParcel(Parcel source) {
            return new AccountCertification(source);
        }

        @Override
        public AccountCertification[] newArray(int size) {
            return new AccountCertification[size];
        }
    };
}
