/*
 * Callback that reads fields from a JSONObject and may throw JSONException while doing so.
 */
package com.xiaomi.jr.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser {
    void parse(JSONObject object) throws JSONException;
}
