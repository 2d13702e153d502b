// Stand-in for the eID SDK's service result (a code and the exported bytes). Not the vendor's code.
package com.ixlano.eidapi;

import android.os.Parcel;
import android.os.Parcelable;

public class EidResult implements Parcelable {
    public int resultCode;
    public byte[] exportData;

    public EidResult(int resultCode, byte[] exportData) {
        this.resultCode = resultCode;
        this.exportData = exportData;
    }

    protected EidResult(Parcel in) {
        resultCode = in.readInt();
        exportData = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeByteArray(exportData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EidResult> CREATOR = new Creator<EidResult>() {
        @Override
        public EidResult createFromParcel(Parcel in) {
            return new EidResult(in);
        }

        @Override
        public EidResult[] newArray(int size) {
            return new EidResult[size];
        }
    };
}
