/*
 * Gson model of one catalog category, mapping the JSON keys id, name and items, with items holding
 * its entries.
 */
package com.xiaomi.jr.app.settings.function;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FunctionCategory {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("items")
    public ArrayList<FunctionItem> items;
}
