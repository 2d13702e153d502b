/*
 * Immutable pair of a SIM slot index and a phone number string that can travel in a Parcel.
 * writeToParcel writes the slot and then the number, and the Parcel constructor reads them back in
 * that same order, so the two must stay in step.
 */
package com.xiaomi.phonenum.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PlainPhoneNumber implements Parcelable {
    public PlainPhoneNumber(int slotIndex, String phoneNumber) {
        this.slotIndex = slotIndex;
        this.phoneNumber = phoneNumber;
    }

    public final int slotIndex;
    public final String phoneNumber;


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slotIndex);
        dest.writeString(phoneNumber);
    }

    public static final Creator<PlainPhoneNumber> CREATOR = new Creator<PlainPhoneNumber>() {
        @Override
        public PlainPhoneNumber createFromParcel(Parcel source) {
            return new PlainPhoneNumber(source);
        }

        @Override
        public PlainPhoneNumber[] newArray(int size) {
            return new PlainPhoneNumber[size];
        }
    };

    /**
     * Reached only through CREATOR.
     */
    protected PlainPhoneNumber(Parcel in) {
        slotIndex = in.readInt();
        phoneNumber = in.readString();
    }
}
