package com.android.thinkive.framework.util;

import com.google.gson.Gson;

public class JsonParseUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseJsonToObject(org.json.JSONObject json, Class<T> clazz) {
        return json == null ? null : parseJsonToObject(json.toString(), clazz);
    }
}
