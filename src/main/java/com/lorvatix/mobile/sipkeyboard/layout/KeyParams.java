/*
 * Holds one key's position, size, type and flags, parsed from a JSON object. KeyboardLayout
 * creates two defaults from it. It then gives each grid cell a clone of a default or of that
 * cell's earlier entry, sets the left margin and overlays the cell's JSON, so only keys present in
 * that JSON change a field. scale multiplies the geometry by KeyboardLayout's factors, and isValid
 * rejects negative margins and non-positive sizes.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KeyParams extends LayoutParser implements Cloneable {
    private double leftMargin;

    private double width;

    private double height;

    /**
     * key type
     * */
    private int type;

    /**
     * the key position is fixed ?
     * */
    private boolean positionFixed;

    private int target;

    private String[] description;

    /**
     * KeyboardLayout builds the defaults from possibly null JSON; in that case every field keeps
     * its Java default of zero, false or null.
     */
    KeyParams(JSONObject json) {
        loadFromJson(json);
    }

    public final double getLeftMargin() {
        return leftMargin;
    }

    public final void setLeftMargin(double leftMargin) {
        this.leftMargin = leftMargin; // keyboard left margin for the first column, key spacing otherwise
    }

    /**
     * Each value is multiplied and then rounded to a whole number. For example, width 31.5 with
     * factor 2.0 becomes 63, and leftMargin 7.5 with factor 1.5 becomes 11 (11.25 rounded).
     * Repeated calls compound the factors.
     */
    public final void scale(double widthScale, double heightScale) {
        leftMargin = Math.round(leftMargin * widthScale);
        width = Math.round(width * widthScale);
        height = Math.round(height * heightScale);
    }

    /**
     * Only keys present in the JSON overwrite fields, so a clone of a default keeps the inherited
     * values for absent keys. A null json changes nothing.
     */
    public final void loadFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        if (json.has("leftMargin")) {
            leftMargin = json.optDouble("leftMargin");
        }

        if (json.has("width")) {
            width = json.optDouble("width");
        }

        if (json.has("height")) {
            height = json.optDouble("height");
        }

        if (json.has("type")) {
            type = KeyCode.parseKeyCode(json.optString("type"));
        }

        if (json.has("positionFixed")) {
            positionFixed = json.optBoolean("positionFixed");
        }

        if (json.has("target")) {
            target = json.optInt("target");
        }

        if (json.has("desc")) {
            JSONArray descJson = json.optJSONArray("desc");
            // "desc" is taken only as an array of exactly two entries; any other length, or a
            // value that is not an array, leaves the previous description in place.
            if (descJson != null && descJson.length() == 2) {
                description = new String[2];
                description[0] = descJson.optString(0);
                description[1] = descJson.optString(1);
            }
        }
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    public final int getTarget() {
        return target;
    }

    public final int getType() {
        return type;
    }

    public final boolean isPositionFixed() {
        return positionFixed;
    }

    public final String[] getDescription() {
        return description;
    }

    /**
     * A default built from missing JSON has width 0, so it fails here. KeyboardLayout.isValid
     * checks the defaults too.
     */
    public final boolean isValid() {
        if (leftMargin < 0) {
            return false;
        }
        if (width <= 0) {
            return false;
        }
        if (height <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same four types as isKeyTypeJson. KeyboardLayout.getKeyStyle uses this to choose
     * between the input-key and function-key default style.
     */
    public final boolean isKeyType() {
        return type == KeyCode.INPUT || type == KeyCode.SPACE
                || type == KeyCode.SHIFT || type == KeyCode.FUNCTION;
    }

    @Override
    @NonNull
    protected final Object clone() throws CloneNotSupportedException {
        // Object.clone already copies every field; the assignments below repeat that copy.
        KeyParams clone = (KeyParams) super.clone();
        clone.leftMargin = leftMargin;
        clone.width = width;
        clone.height = height;
        clone.type = type;
        clone.positionFixed = positionFixed;
        clone.target = target;
        clone.description = description;
        return clone;
    }

    /**
     * Reads "type" from a key's raw JSON before any KeyParams exists for the cell, so
     * KeyboardLayout can pick which default to clone.
     */
    public static boolean isKeyTypeJson(JSONObject json) {
        int type = KeyCode.parseKeyCode(json.optString("type"));
        return type == KeyCode.INPUT || type == KeyCode.SPACE
                || type == KeyCode.SHIFT || type == KeyCode.FUNCTION;
    }
}
