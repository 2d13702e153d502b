/*
 * Holds one online push message. Gson fills it from JSON through the SerializedName keys, and it
 * travels between components as a Parcelable. The fields are package-private so classes in this
 * package can read them directly. Reading and writing must use the same field order: the parcel
 * constructor reads in exactly the order writeToParcel writes, and changing one without the other
 * misaligns every later field.
 */
package com.xiaomi.jr.app.mipush;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class OnlinePushMessage implements Parcelable {
    @SerializedName("id")
    long id;
    @SerializedName("type")
    String type;
    @SerializedName("title")
    String title;
    @SerializedName("subtitle")
    String subtitle;
    @SerializedName("url")
    String url;
    @SerializedName("stat")
    Map<String, String> stat;
    @SerializedName("duration")
    int duration;
    @SerializedName("button")
    String button;
    @SerializedName("bgColor")
    String bgColor;
    @SerializedName("bgGradient")
    String[] bgGradient;
    @SerializedName("leftIcon")
    String leftIcon;
    @SerializedName("rightIcon")
    String rightIcon;

    /**
     * The order here, with duration before stat, differs from the declaration order and must match
     * writeToParcel.
     */
    OnlinePushMessage(Parcel in) {
        id = in.readLong();
        type = in.readString();
        title = in.readString();
        subtitle = in.readString();
        url = in.readString();
        duration = in.readInt();
        // readHashMap returns a raw map, which is assigned unchecked to the string map.
        stat = in.readHashMap(HashMap.class.getClassLoader());
        bgColor = in.readString();
        // A null array written by writeStringArray comes back as null.
        bgGradient = in.createStringArray();
        button = in.readString();
        leftIcon = in.readString();
        rightIcon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeMap(stat);
        dest.writeString(bgColor);
        dest.writeStringArray(bgGradient);
        dest.writeString(button);
        dest.writeString(leftIcon);
        dest.writeString(rightIcon);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<OnlinePushMessage> CREATOR = new Creator<OnlinePushMessage>() {
        @Override
        public OnlinePushMessage createFromParcel(Parcel source) {
            return new OnlinePushMessage(source);
        }

        @Override
        public OnlinePushMessage[] newArray(int size) {
            // A negative size is clamped to 0, so -1 yields an empty array instead of throwing
            // NegativeArraySizeException.
            return new OnlinePushMessage[Math.max(size, 0)];
        }
    };
}
