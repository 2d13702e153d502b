/*
 * Video item parsed from JSON by Gson using the serialized names and passed to VideoFragment as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so the two must change together.
 */
package com.xiaomi.jr.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class VideoInfo implements Parcelable {
    @SerializedName("videoId")
    String videoId;

    @SerializedName("videoUrl")
    String videoUrl;

    @SerializedName("cover")
    String cover;

    @SerializedName("tag")
    String tag;

    @SerializedName("title")
    String title;

    @SerializedName("subtitle")
    String subtitle;

    /**
     * Like count for display; VideoFragment raises it to 1 when the video is liked but the count
     * is 0.
     */
    @SerializedName("likesNumber")
    long likesNumber;

    @SerializedName("likeUrl")
    String likeUrl;

    @SerializedName("shareData")
    String shareData;

    @SerializedName("isLandscape")
    boolean isLandscape;

    @SerializedName("stat")
    Map<String, String> stat;

    /**
     * Lets Bundle.getParcelable in VideoFragment rebuild the object through the Parcel
     * constructor.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    /**
     * Reading any field out of order would shift every later field, so this order mirrors
     * writeToParcel line for line.
     */
    VideoInfo(Parcel source) {
        this.videoId = source.readString();
        this.videoUrl = source.readString();
        this.cover = source.readString();
        this.tag = source.readString();

        this.title = source.readString();
        this.subtitle = source.readString();
        this.likesNumber = source.readLong();
        this.likeUrl = source.readString();

        this.shareData = source.readString();
        // The boolean travels as one byte, 1 for true and 0 for false.
        this.isLandscape = 1 == source.readByte();
        // Read back as a HashMap whatever Map type was written.
        this.stat = source.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoUrl);
        dest.writeString(this.cover);
        dest.writeString(this.tag);

        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeLong(this.likesNumber);
        dest.writeString(this.likeUrl);

        dest.writeString(this.shareData);
        dest.writeByte(this.isLandscape ? (byte) 1 : 0);
        // Written last with writeMap, matching the readHashMap call that ends the constructor.
        dest.writeMap(this.stat);
    }
}
