/*
 * Holds one ad, both as Gson parses it from the ad API (each @SerializedName maps a JSON key to a
 * field) and as AdDatabaseHelper stores and reads it. It is a plain mutable bean. Several fields
 * are public as well as reachable through accessors. mType has no accessor, and the database
 * helper does not store it, so items read back from the cache have type 0.
 */
package com.xiaomi.jr.ad;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AdItem {
    public static final int DEFAULT_DURATION = 3000;

    @SerializedName("id")
    public String mId;   //标识

    @SerializedName("type")
    public int mType;    //类型

    @SerializedName("image")
    public String mImage;    //图片

    @SerializedName("url")
    public String mUrl; //链接

    /**
     * AdLoader replaces 0 with 3000 before the item is cached.
     */
    @SerializedName("duration")
    public long mDuration; //持续显示时长

    /**
     * getAvailableAds compares this and mEndTime with System.currentTimeMillis, so they are read
     * as epoch milliseconds there.
     */
    @SerializedName("startTime")
    public long mStartTime;  //开始时间

    @SerializedName("endTime")
    public long mEndTime;    //结束时间

    @SerializedName("btnText")
    private String mBtnText;     //按钮文字

    @SerializedName("btnImage")
    private String mBtnImage;     //按钮图片

    /**
     * When ads are refreshed, AdLoader overwrites this with the stored value for an ad already
     * cached under the same id. pickRandomAd chooses among prior ads first.
     */
    @SerializedName("prior")
    private boolean mPrior;        //是否优先显示

    /**
     * Saved as a single serialized string column by AdDatabaseHelper.
     */
    @SerializedName("stat")
    private Map<String, String> stat;

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isPrior() {
        return mPrior;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setPrior(boolean prior) {
        this.mPrior = prior;
    }

    public void setBtnText(String btnText) {
        this.mBtnText = btnText;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getBtnImage() {
        return mBtnImage;
    }

    public void setBtnImage(String btnImage) {
        this.mBtnImage = btnImage;
    }
}
