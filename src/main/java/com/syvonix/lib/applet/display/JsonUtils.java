package com.syvonix.lib.applet.display;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Small readers for the JSON that mini-program API calls carry.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    public static boolean isEmpty(com.google.gson.JsonObject json) {
        return json == null || json.size() == 0;
    }

    public static boolean isNullOrEmpty(JSONObject json) {
        return json == null || json.length() == 0 || JSONObject.NULL.equals(json);
    }

    /** The int at index, 0 when it is missing or not a number. */
    public static int getInt(JSONArray array, int index) {
        // optInt also reads numeric strings, so "3" gives 3. An index past the end gives 0.
        return array == null ? 0 : array.optInt(index);
    }

    public static int readInt(JSONArray array, int index) {
        return getInt(array, index);
    }

    public static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A missing entry reads as "".
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public static List<String> toStringList(JSONArray array) {
        // Unlike toList, a null array gives null instead of an empty list.
        return array == null ? null : toList(array);
    }

    /** Page view ids sent as a JSON array text such as "[1,2]"; null when there are none. */
    public static int[] parseViewIds(String viewIds) {
        if (viewIds == null || viewIds.trim().isEmpty()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(viewIds);
            int[] ids = new int[array.length()];
            for (int i = 0; i < ids.length; i++) {
                // Entries that aren't numbers become 0, so "[1,\"a\"]" gives [1, 0]. "[]" gives an
                // empty array, not null.
                ids[i] = array.optInt(i);
            }
            return ids;
        } catch (JSONException e) {
            // Text that isn't a JSON array gives null.
            return null;
        }
    }
}
