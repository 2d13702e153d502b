/*
 * Carries a result code, an optional Bundle, a string flag and a close flag through a Parcel.
 * writeToParcel and the private Parcel constructor must keep the same order: the int code, an int
 * presence token, the Bundle only when that token is nonzero, the string, and then one byte for
 * the close flag.
 */
package com.norlatix.sdk.common.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class JumpBackResultInfo implements Parcelable {

    int mResultCode;

    Bundle mData;

    String mFlag;

    boolean mClose;

    public static final Parcelable.Creator<JumpBackResultInfo> CREATOR =
            new Parcelable.Creator<JumpBackResultInfo>() {

                @Override
                public JumpBackResultInfo createFromParcel(Parcel source) {
                    return new JumpBackResultInfo(source);
                }

                @Override
                public JumpBackResultInfo[] newArray(int size) {
                    return new JumpBackResultInfo[size];
                }

            };

    public JumpBackResultInfo(int resultCode, Bundle data, String flag, boolean isClose) {
        mResultCode = resultCode;
        mData = data;
        mFlag = flag;
        mClose = isClose;
    }

    private JumpBackResultInfo(Parcel source) {
        mResultCode = source.readInt();
        // A token of 0 means the writer had a null Bundle, so nothing is read here and mData stays
        // null.
        int token = source.readInt();
        if (token != 0) {
            mData = source.readBundle();
        }
        mFlag = source.readString();
        mClose = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        if (mData != null) {
            dest.writeInt(1);
            mData.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(mFlag);
        // The boolean travels as a single byte, 1 for true and 0 for false, which matches the != 0
        // test on the read side.
        dest.writeByte((byte) (mClose ? 1 : 0));
    }

}
