package com.norlatix.common.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A result that a finished step left for the step that started it; a page's result bundle carries
 * a list of them under "fragmentResult".
 */
public class ResultInfo implements Parcelable {
    final int requestCode;
    final int resultCode;
    public final Bundle extras;

    ResultInfo(int requestCode, int resultCode, Bundle extras) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.extras = extras;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: request code, then result
        // code, then extras.
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultInfo> CREATOR = new Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt is the request code.
            // The class loader lets the bundle's own parcelables be read back.
            return new ResultInfo(in.readInt(), in.readInt(), in.readBundle(ResultInfo.class.getClassLoader()));
        }

        @Override
        public ResultInfo[] newArray(int size) {
            return new ResultInfo[size];
        }
    };
}
