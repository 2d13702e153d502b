package com.norlatix.facelive.task;

import com.norlatix.facelive.config.FaceSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the tracking point ("dot") that the presenter's sendAnalytics posts: a JSON object naming
 * the point, the face process it belongs to and when it was reached.
 */
public class DotTracker {
    private DotTracker() {}

    public static String getDotId(String dot) {
        JSONObject json = new JSONObject();
        // A null process id leaves the "processId" key out, since put with a null value removes
        // the key.
        try {
            json.put("dotId", dot);
            json.put("processId", FaceSession.getInstance().getProcessId());
            json.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            // An empty string, not JSON, on failure.
            return "";
        }
        return json.toString();
    }
}
