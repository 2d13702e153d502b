/*
 * Holds per-fragment bookkeeping (a token, a set of flag strings, a hidden state, result routing
 * and a request code) and flattens it into an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel handle the same six fields in the same order, so the two must always be
 * changed together.
 */
package com.norlatix.sdk.common.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

class FragmentInfo implements Parcelable {
    String mToken;

    HashSet<String> mFlags = new HashSet<String>();

    boolean mHidden;

    boolean mResultToPrevActivity;

    int mRequestCode;

    String mResultTo;

    public static final Parcelable.Creator<FragmentInfo> CREATOR = new Parcelable.Creator<FragmentInfo>() {
        @Override
        public FragmentInfo createFromParcel(Parcel source) {
            FragmentInfo info = new FragmentInfo();
            info.mToken = source.readString();
            // The flag set crosses the parcel as a serialized object and is cast back to HashSet.
            info.mFlags = (HashSet<String>) source.readSerializable();
            // Booleans travel as one byte each, written as 1 or 0; any nonzero byte reads back as
            // true.
            info.mHidden = source.readByte() != 0;
            info.mResultToPrevActivity = source.readByte() != 0;
            info.mResultTo = source.readString();
            info.mRequestCode = source.readInt();
            return info;
        }

        @Override
        public FragmentInfo[] newArray(int size) {
            return new FragmentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mToken);
        dest.writeSerializable(mFlags);
        dest.writeByte((byte) (mHidden ? 1 : 0));
        dest.writeByte((byte) (mResultToPrevActivity ? 1 : 0));
        dest.writeString(mResultTo);
        dest.writeInt(mRequestCode);
    }
}
