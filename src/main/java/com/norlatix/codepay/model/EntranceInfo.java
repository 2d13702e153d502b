/*
 * Gson model of the category entrance answer: a show flag, content text and a url.
 */
package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;

public class EntranceInfo {
    @SerializedName("showEntrance")
    public boolean showEntrance;

    @SerializedName("content")
    public String content;

    @SerializedName("url")
    public String url;
}
