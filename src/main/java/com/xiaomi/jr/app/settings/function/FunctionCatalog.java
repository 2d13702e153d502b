/*
 * Gson model of the function catalog response: the categories under "categories" and a string
 * under "all".
 */
package com.xiaomi.jr.app.settings.function;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FunctionCatalog {
    @SerializedName("categories")
    ArrayList<FunctionCategory> categories;

    @SerializedName("all")
    String all;
}
