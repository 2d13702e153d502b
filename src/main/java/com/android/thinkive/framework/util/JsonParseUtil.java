package com.android.thinkive.framework.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonParseUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            // Returns null for malformed JSON or a type mismatch.
            return null;
        }
    }

    public static <T> T parseJsonToObject(org.json.JSONObject json, Class<T> clazz) {
        return json == null ? null : parseJsonToObject(json.toString(), clazz);
    }

    /** JSON 数组文本转为 clazz 的列表 */
    public static <T> List<T> paseJsonToList(String json, Class<T> clazz) {
        // Unlike parseJsonToObject, exceptions propagate. The parameterized type makes the
        // elements clazz instances.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
