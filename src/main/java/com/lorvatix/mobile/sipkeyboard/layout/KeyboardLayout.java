/*
 * Builds a whole keyboard from one JSON object: "keyboardParams" for global geometry, and
 * "keyParams" and "keyStyles" mapping key ids such as "key_2_0_9" to per-key settings.
 * loadFromJson reads the three sections in that order. Key params take their left margin from the
 * keyboard params, and key styles choose their fallback from the key params' type. Each listed
 * cell gets its own KeyParams and KeyStyle, cloned from its earlier entry or from a "key_n_n" or
 * "functionKey_n_n" default and then overlaid with its JSON. scale resizes everything to a target
 * size, and isValid checks the result.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class KeyboardLayout extends LayoutParser implements Cloneable {
    private KeyboardParams keyboardParams;

    /**
     * Keyed by "key_row_column" for real cells, plus the two defaults "key_n_n" and
     * "functionKey_n_n".
     */
    private HashMap<String, KeyParams> keyParams;

    private HashMap<String, KeyStyle> keyStyles;

    /**
     * Not read from JSON; only setKeyboardType sets it.
     */
    private int keyboardType;

    KeyboardLayout(JSONObject json) {
        loadFromJson(json);
    }

    /**
     * Returns the cell's stored params if there are any, so a later JSON entry for the same cell
     * builds on the earlier one. Otherwise it returns the input-key or function-key default,
     * chosen by the type in the entry's JSON.
     */
    private KeyParams findKeyParams(int row, int column, boolean isKeyType) {
        String keyId = keyId(row, column);
        KeyParams keyParams = this.keyParams.get(keyId);
        if (keyParams == null) {
            if (isKeyType) {
                String key = "key_n_n";
                keyParams = this.keyParams.get(key);
            } else {
                String key = "functionKey_n_n";
                keyParams = this.keyParams.get(key);
            }
        }

        return keyParams;
    }

    /**
     * Creates the params on the first call; a later call overlays only the keys present onto the
     * existing object.
     */
    private void loadKeyboardParams(JSONObject keyboardParamJson) {
        if (keyboardParamJson == null) {
            return;
        }

        if (keyboardParams == null) {
            keyboardParams = new KeyboardParams(keyboardParamJson);
        } else {
            keyboardParams.loadFromJson(keyboardParamJson);
        }
    }

    /**
     * Row 2, column 5 gives "key_2_5", the same form that parseKeyId reads.
     */
    private static String keyId(int rowIndex, int columnIndex) {
        return "key_" + rowIndex + "_" + columnIndex;
    }

    private void loadKeyParams(JSONObject keyParamsJson) throws CloneNotSupportedException {
        if (keyParamsJson == null) {
            return;
        }
        //init default input and function key params
        if (keyParams == null) {
            // Both defaults are built once, when the map is first created, from "normalInputKey"
            // and "normalFunctionKey". A missing entry gives a default with zero sizes, which
            // makes isValid fail for the whole layout.
            keyParams = new HashMap<>();
            String normalInputKey = "key_n_n";
            KeyParams normalInputKeyParams;
            JSONObject normalInputKeyParamsJson = keyParamsJson.optJSONObject("normalInputKey");
            normalInputKeyParams = new KeyParams(normalInputKeyParamsJson);
            String normalFunctionKey = "functionKey_n_n";
            KeyParams normalFunctionKeyParams;
            JSONObject normalFunctionKeyParamsJson = keyParamsJson.optJSONObject("normalFunctionKey");
            normalFunctionKeyParams = new KeyParams(normalFunctionKeyParamsJson);
            keyParams.put(normalInputKey, normalInputKeyParams);
            keyParams.put(normalFunctionKey, normalFunctionKeyParams);
        }

        Iterator<String> iterator = keyParamsJson.keys();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Names such as "normalInputKey" split into fewer than three parts, parse to -1 and
            // are skipped below.
            int[] keyIndex = parseKeyId(next);
            int rowIndex = keyIndex[0];
            int columnIndex = keyIndex[1];
            int rightColumnIndex = keyIndex[2];

            if (rowIndex != -1 && columnIndex != -1 && rightColumnIndex != -1) {
                // A range id writes every column in it: "key_1_2_4" stores separate objects at
                // key_1_2, key_1_3 and key_1_4.
                for (; columnIndex <= rightColumnIndex; columnIndex++) {
                    JSONObject currentKeyParamsJson = keyParamsJson.optJSONObject(next);
                    KeyParams keyParams = findKeyParams(rowIndex, columnIndex, KeyParams.isKeyTypeJson(currentKeyParamsJson));
                    // Cloning leaves the default or the earlier entry untouched while this cell is
                    // overlaid.
                    keyParams = (KeyParams) keyParams.clone();

                    double leftMargin;
                    // Column 0 starts from the keyboard's left margin and other columns from the
                    // key spacing. A "leftMargin" in the key's own JSON, loaded next, overrides
                    // either value. keyboardParams must already be loaded.
                    if (columnIndex == 0) {
                        leftMargin = keyboardParams.getLeftMargin();
                    } else {
                        leftMargin = keyboardParams.getKeySpacing();
                    }

                    keyParams.setLeftMargin(leftMargin);
                    keyParams.loadFromJson(currentKeyParamsJson);
                    String currentKeyId = keyId(rowIndex, columnIndex);
                    this.keyParams.put(currentKeyId, keyParams);
                }
            }
        }

    }

    /**
     * Splits on underscores: "key_3_1" gives {3, 1, 1} and "key_0_0_9" gives {0, 0, 9}. An id with
     * fewer than three parts gives all -1, and parts after the fourth are ignored. A non-numeric
     * index makes Integer.valueOf throw NumberFormatException, which loadFromJson does not catch.
     */
    private static int[] parseKeyId(String keyId) {
        int[] index = { -1, -1, -1 };
        if (keyId == null || keyId.length() == 0) {
            return index;
        }

        String[] split = keyId.split("_");
        if (split.length < 3) {
            return index;
        }
        index[0] = Integer.valueOf(split[1]);
        index[1]= Integer.valueOf(split[2]);

        if (split.length > 3) {
            index[2] = Integer.valueOf(split[3]);
        } else {
            index[2] = index[1];
        }
        return index;
    }

    /**
     * Works like loadKeyParams, but the fallback comes through getKeyStyle, which reads the cell's
     * KeyParams type, so keyParams must be loaded first.
     */
    private void loadKeyStyles(JSONObject keyStylesJson) throws CloneNotSupportedException {
        if (keyStylesJson == null) {
            return;
        }

        if (keyStyles == null) {
            keyStyles = new HashMap<>();

            String normalInputKey = "key_n_n";
            KeyStyle normalInputKeyStyle;
            JSONObject normalInputKeyStyleJson = keyStylesJson.optJSONObject("normalInputKey");
            normalInputKeyStyle = new KeyStyle(normalInputKeyStyleJson);

            String normalFunctionKey = "functionKey_n_n";
            KeyStyle normalFunctionKeyStyle;
            JSONObject normalFunctionKeyStyleJson = keyStylesJson.optJSONObject("normalFunctionKey");
            normalFunctionKeyStyle = new KeyStyle(normalFunctionKeyStyleJson);
            keyStyles.put(normalInputKey, normalInputKeyStyle);
            keyStyles.put(normalFunctionKey, normalFunctionKeyStyle);
        }

        Iterator<String> iterator = keyStylesJson.keys();
        while (iterator.hasNext()) {
            String next = iterator.next();
            int[] keyIndex = parseKeyId(next);
            int rowIndex = keyIndex[0];
            int columnIndex = keyIndex[1];
            int rightColumnIndex = keyIndex[2];

            if (rowIndex != -1 && columnIndex != -1 && rightColumnIndex != -1) {
                for (; columnIndex <= rightColumnIndex; columnIndex++) {
                    // Returns the style already stored for this cell, or else the default that
                    // matches the cell's key type.
                    KeyStyle keyStyle = getKeyStyle(rowIndex, columnIndex);
                    keyStyle = (KeyStyle) keyStyle.clone();
                    keyStyle.loadFromJson(keyStylesJson.optJSONObject(next));
                    String currentKeyId = keyId(rowIndex, columnIndex);
                    keyStyles.put(currentKeyId, keyStyle);
                }
            }
        }

    }

    /**
     * Returns null for a cell that no keyParams entry named; the defaults are not returned through
     * this method.
     */
    public final KeyParams getKeyParams(int row, int column) {
        String keyId = keyId(row, column);
        return keyParams.get(keyId);
    }

    public final KeyboardParams getKeyboardParams() {
        return keyboardParams;
    }

    public final void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * The arguments are a target width and height, not factors; they are divided by the layout's
     * current size. A layout 360 wide with target 1080 gives factor 3 for the keyboard and every
     * key. KeyboardParams.scale then sets its width to 1080, so a second call with 1080 gets
     * factor 1 and returns early. Styles receive only the height factor.
     */
    public final void scale(Context context, double widthScale, double heightScale) {
        double widthScale0 = widthScale / keyboardParams.getWidth();
        double heightScale0 = heightScale / keyboardParams.getHeight();

        if (widthScale0 == 1 && heightScale0 == 1) {
            return;
        }

        keyboardParams.scale(widthScale0, heightScale0);
        if (keyParams != null) {
            for (Map.Entry<String, KeyParams> entry : keyParams.entrySet()) {
                KeyParams keyParams = entry.getValue();
                keyParams.scale(widthScale0, heightScale0);
            }
        }

        if (keyStyles != null) {
            for (Map.Entry<String, KeyStyle> entry : keyStyles.entrySet()) {
                KeyStyle keyStyle = entry.getValue();
                keyStyle.scaleForScreen(context, heightScale0);
            }
        }
    }

    /**
     * Can be called again on a loaded layout: each section overlays the existing data instead of
     * replacing it.
     */
    public final void loadFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        if (json.has("keyboardParams")) {
            JSONObject keyboardParamsJson = json.optJSONObject("keyboardParams");
            loadKeyboardParams(keyboardParamsJson);
        }

        if (json.has("keyParams")) {
            try {
                JSONObject keyParamsJson = json.optJSONObject("keyParams");
                loadKeyParams(keyParamsJson);
            } catch (CloneNotSupportedException ignore) {}
        }

        if (json.has("keyStyles")) {
            try {
                JSONObject keyStylesJson = json.optJSONObject("keyStyles");
                loadKeyStyles(keyStylesJson);
            } catch (CloneNotSupportedException ignore) {}
        }
    }

    public final int getKeyboardType() {
        return keyboardType;
    }

    /**
     * A cell without its own style gets the default style object itself, not a copy, chosen by its
     * KeyParams type. Every cell that falls back therefore shares one KeyStyle, and scale reaches
     * it once through its default key.
     */
    public final KeyStyle getKeyStyle(int row, int column) {
        String keyId = keyId(row, column);
        KeyStyle keyStyle = keyStyles.get(keyId);
        if (keyStyle == null) {
            KeyParams keyParams = this.keyParams.get(keyId);
            if (keyParams.isKeyType()) {
                keyId = "key_n_n";
            } else {
                keyId = "functionKey_n_n";
            }

            keyStyle = keyStyles.get(keyId);
        }
        return keyStyle;
    }

    /**
     * Needs all three sections, each with at least one entry, valid keyboard params, and valid
     * KeyParams for every entry including the two defaults.
     */
    public final boolean isValid() {
        if (keyboardParams == null || keyParams == null || keyStyles == null) {
            return false;
        }

        if (keyParams.isEmpty()) {
            return false;
        }

        if (keyStyles.isEmpty()) {
            return false;
        }

        if (!keyboardParams.isValid()) {
            return false;
        }

        for (Map.Entry<String, KeyParams> entry : keyParams.entrySet()) {
            KeyParams params = entry.getValue();
            if (!params.isValid()) {
                return false;
            }
        }

        for (Map.Entry<String, KeyStyle> entry : keyStyles.entrySet()) {
            KeyStyle styles = entry.getValue();
            //styles are not validated
        }

        return true;
    }

    @NonNull
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // super.clone copies keyboardType. The maps and their values are rebuilt, so scaling the
        // clone leaves the original unchanged. Null values are dropped.
        KeyboardLayout clone = (KeyboardLayout) super.clone();
        if (keyboardParams != null) {
            clone.keyboardParams = (KeyboardParams) keyboardParams.clone();
        }

        clone.keyParams = new HashMap<>();
        for (Map.Entry<String, KeyParams> entry : keyParams.entrySet()) {
            if (entry.getValue() != null) {
                clone.keyParams.put(entry.getKey(), (KeyParams) entry.getValue().clone());
            }
        }

        clone.keyStyles = new HashMap<>();
        for (Map.Entry<String, KeyStyle> entry : keyStyles.entrySet()) {
            if (entry.getValue() != null) {
                clone.keyStyles.put(entry.getKey(), (KeyStyle) entry.getValue().clone());
            }
        }
        return clone;
    }
}
