/*
 * Parcelable Gson model of one agreement: id, name, version and URL. AgreementDialogs puts the
 * name and URL into link markup, and CREATOR rebuilds instances from a Parcel through the Parcel
 * constructor.
 */
package com.xiaomi.jr.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AgreementInfo implements Parcelable {
    public static final Parcelable.Creator<AgreementInfo> CREATOR = new Parcelable.Creator<AgreementInfo>() {
        @Override // android.os.Parcelable.Creator
        public AgreementInfo createFromParcel(Parcel parcel) {
            return new AgreementInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public AgreementInfo[] newArray(int size) {
            return new AgreementInfo[size];
        }
    };
    @SerializedName("id")
    private String id;
    @SerializedName("protocolName")
    private String name;
    @SerializedName("protocolVersion")
    private String version;
    @SerializedName("protocolUrl")
    private String url;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Empty constructor that lets an instance be created before its fields are filled, as Gson
     * does.
     */
    public AgreementInfo() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them (id, name, version, url);
     * changing one order without the other shifts values into the wrong fields.
     */
    public AgreementInfo(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.version = parcel.readString();
        this.url = parcel.readString();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        return this.version;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.version);
        parcel.writeString(this.url);
    }
}
