package com.xiaomi.jr.appupdate;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A newer version of the app that the update service offers.
 */
public class AppUpdateInfo implements Parcelable {
    @SerializedName("versionCode")
    public int versionCode;
    @SerializedName("versionName")
    public String versionName;
    @SerializedName("url")
    public String url;
    @SerializedName("description")
    public String description;
    @SerializedName("force")
    public boolean force;

    /**
     * No-argument constructor, so Gson can create the object before it fills the fields by their
     * serialized names.
     */
    public AppUpdateInfo() {
    }

    /**
     * Fields are read in the order writeToParcel writes them; changing one order without the other
     * garbles every field after it.
     */
    protected AppUpdateInfo(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        url = in.readString();
        description = in.readString();
        // The flag travels as an int, 1 or 0; any non-zero value reads as true.
        force = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeInt(force ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppUpdateInfo> CREATOR = new Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel in) {
            return new AppUpdateInfo(in);
        }

        @Override
        public AppUpdateInfo[] newArray(int size) {
            return new AppUpdateInfo[size];
        }
    };
}
