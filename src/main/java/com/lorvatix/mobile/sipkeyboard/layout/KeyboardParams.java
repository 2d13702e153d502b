/*
 * Holds keyboard-wide settings read from the "keyboardParams" JSON: design size, row and column
 * counts, margins and spacings, bubble and space flags, titles split into one-character arrays,
 * and background colour. KeyboardLayout reads the left margin and key spacing to seed each key's
 * left margin. It also divides a target size by the width and height to get scale factors, then
 * passes them to scale. A second set of getters returns the same fields under other names, and
 * isValid checks sizes and margins.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KeyboardParams extends LayoutParser implements Cloneable {
    /**
     * keyboard id
     */
    private int keyboardId;

    /**
     * KeyboardLayout.scale divides the target width by this value; isValid requires it to be
     * positive.
     */
    private double width;

    private double height;

    /**
     * the number row in the keyboard
     */
    private int rowNumber;

    /**
     * element array index is row index,
     * value is column number in this row
     */
    private int[] columns;

    /**
     * top margin for keyboard
     */
    private double topMargin;

    /**
     * bottom margin for keyboard
     */
    private double bottomMargin;

    /**
     * left margin for first column
     */
    private double leftMargin;

    /**
     * distance between two keys
     */
    private double keySpacing;

    /**
     * distance between two rows
     */
    private double rowSpacing;

    /**
     * whether show bubble when pressing key
     */
    private boolean showBubble;

    /**
     * letter keyboard title array
     */
    private String[] letterTitles;

    /**
     * digit keyboard title array
     */
    private String[] digitTitles;

    /**
     * symbol keyboard title array
     */
    private String[] symbolTitles;

    /**
     * background color for keyboard view
     */
    private int backgroundColor;

    /**
     * is can type space on keyboard
     */
    private boolean canInputSpace;

    /**
     * switch reorder
     */
    private boolean switchReorder = true;

    /**
     * With null JSON every field keeps its default, and isValid then fails on zero width.
     */
    KeyboardParams(JSONObject json) {
        loadFromJson(json);
    }

    public final int getKeyboardId() {
        return keyboardId;
    }

    /**
     * Width and height are multiplied without rounding, so they end up equal to the target size
     * KeyboardLayout divided by. Margins and spacings are rounded: keySpacing 5 with factor 1.5
     * gives 7.5, which Math.round turns into 8.
     */
    public final void scale(double widthScale, double heightScale) {
        width *= widthScale;
        height *= heightScale;
        topMargin = Math.round(topMargin * heightScale);
        bottomMargin = Math.round(bottomMargin * heightScale);
        leftMargin = Math.round(leftMargin * widthScale);
        rowSpacing = Math.round(rowSpacing * heightScale);
        keySpacing = Math.round(keySpacing * widthScale);
    }

    /**
     * Only keys present in the JSON overwrite fields, so a second call overlays the earlier
     * values.
     */
    public final void loadFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        if (json.has("id")) {
            keyboardId = json.optInt("id");
        }

        if (json.has("width")) {
            width = json.optDouble("width");
        }

        if (json.has("height")) {
            height = json.optDouble("height");
        }

        if (json.has("rowNumber")) {
            rowNumber = json.optInt("rowNumber");
        }

        // When present, "columns" replaces the whole array, sized to the JSON array. optInt turns
        // an entry that is not a number into 0.
        JSONArray columnsJson = json.optJSONArray("columns");

        if (columnsJson != null) {
            columns = new int[columnsJson.length()];
            for (int i = 0; i < columnsJson.length(); i++) {
                columns[i] = columnsJson.optInt(i);
            }
        }

        if (json.has("topMargin")) {
            topMargin = json.optDouble("topMargin");
        }

        if (json.has("bottomMargin")) {
            bottomMargin = json.optDouble("bottomMargin");
        }

        if (json.has("leftMargin")) {
            leftMargin = json.optDouble("leftMargin");
        }

        if (json.has("keySpacing")) {
            keySpacing = json.optDouble("keySpacing");
        }

        if (json.has("rowSpacing")) {
            rowSpacing = json.optDouble("rowSpacing");
        }

        if (json.has("isShowBubble")) {
            showBubble = json.optBoolean("isShowBubble");
        }

        // Each title string is split into one-character entries, for example "qwe" becomes {"q",
        // "w", "e"}.
        if (json.has("letterTitles")) {
            letterTitles = splitChars(json.optString("letterTitles"));
        }

        if (json.has("symbolTitles")) {
            symbolTitles = splitChars(json.optString("symbolTitles"));
        }

        if (json.has("digitTitles")) {
            digitTitles = splitChars(json.optString("digitTitles"));
        }

        if (json.has("backgroundColor")) {
            backgroundColor = parseColor(json.optString("backgroundColor"));
        }

        if (json.has("canInputSpace")) {
            canInputSpace = json.optBoolean("canInputSpace");
        }

        // The flag is read from the JSON key "switchRedisorder" and stays true when the key is
        // absent.
        if (json.has("switchRedisorder")) {
            switchReorder = json.optBoolean("switchRedisorder");
        }
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    public final int getRowNumber() {
        return rowNumber;
    }

    public final int[] getColumns() {
        return columns;
    }

    public final double getTopMargin() {
        return topMargin;
    }

    public final double getBottomMargin() {
        return bottomMargin;
    }

    public final double getLeftMargin() {
        return leftMargin;
    }

    public final double getKeySpacing() {
        return keySpacing;
    }

    public final double getRowSpacing() {
        return rowSpacing;
    }

    public final boolean isShowBubble() {
        return showBubble;
    }

    public final String[] getLetterTitles() {
        return letterTitles;
    }

    public final String[] getDigitTitles() {
        return digitTitles;
    }

    public final String[] getSymbolTitles() {
        return symbolTitles;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final boolean canInputSpace() {
        return canInputSpace;
    }

    public final boolean isSwitchReorder() {
        return switchReorder;
    }

    /**
     * The names KeyLayout reads the same values under: the keyboard id is the page id that
     * switch keys target, the background colour fills the page, columns give the keys per row.
     */
    public final String[] getTextLabels() {
        // Returns the same array object as getLetterTitles, not a copy; the other renamed getters
        // below likewise return the fields themselves.
        return letterTitles;
    }

    public final String[] getSymbolLabels() {
        return symbolTitles;
    }

    public final String[] getNumberLabels() {
        return digitTitles;
    }

    public final int getRowCount() {
        return rowNumber;
    }

    public final int[] getRowKeyCounts() {
        return columns;
    }

    public final double getTopPadding() {
        return topMargin;
    }

    public final double getBottomPadding() {
        return bottomMargin;
    }

    /** A gap wider than the key spacing separates a left-aligned group of keys. */
    public final double getMaxAlignGap() {
        // This and getMaxTouchPadding both return keySpacing, so after scale they carry its
        // rounded, scaled value.
        return keySpacing;
    }

    /** A key's touch area reaches at most one key spacing into the gap beside it. */
    public final double getMaxTouchPadding() {
        return keySpacing;
    }

    /** A letter page whose titles are capitals. */
    public final boolean isUppercase() {
        // A page with no letter titles is not uppercase.
        if (letterTitles == null || letterTitles.length == 0) {
            return false;
        }
        for (String title : letterTitles) {
            // Compares each title with its upper-case form in the default locale. Titles without
            // case, such as digits, pass, so {"A", "1"} counts as uppercase while {"A", "b"} does
            // not.
            if (!title.equals(title.toUpperCase())) {
                return false;
            }
        }
        return true;
    }

    /** The page keeps its key order when switched to (no new scramble). */
    public final boolean isSticky() {
        // Because switchReorder defaults to true, this is false unless the JSON sets
        // "switchRedisorder" to false.
        return !switchReorder;
    }

    /**
     * Width, height and row count must be positive. Margins and spacings may be zero but not
     * negative.
     */
    public final boolean isValid() {
        if (width <= 0) {
            return false;
        }

        if (height <= 0) {
            return false;
        }

        if (rowNumber <= 0) {
            return false;
        }

        if (topMargin < 0) {
            return false;
        }

        if (bottomMargin < 0) {
            return false;
        }

        if (leftMargin < 0) {
            return false;
        }

        if (keySpacing < 0) {
            return false;
        }

        if (rowSpacing < 0) {
            return false;
        }

        return true;
    }


    @NonNull
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // super.clone copies the scalar fields; columns and the three title arrays get new arrays,
        // so the clone's arrays are separate from the original's.
        KeyboardParams clone = (KeyboardParams) super.clone();
        clone.keyboardId = keyboardId;
        clone.width = width;
        clone.height = height;
        clone.rowNumber = rowNumber;
        if (columns != null) {
            clone.columns = columns.clone();
        }
        clone.topMargin = topMargin;
        clone.bottomMargin = bottomMargin;
        clone.leftMargin = leftMargin;
        clone.keySpacing = keySpacing;
        clone.rowSpacing = rowSpacing;
        clone.showBubble = showBubble;
        if (letterTitles != null) {
            clone.letterTitles = new String[letterTitles.length];
            System.arraycopy(letterTitles, 0, clone.letterTitles, 0, letterTitles.length);
        }
        if (symbolTitles != null) {
            clone.symbolTitles = new String[symbolTitles.length];
            System.arraycopy(symbolTitles, 0, clone.symbolTitles, 0, symbolTitles.length);
        }
        if (digitTitles != null) {
            clone.digitTitles = new String[digitTitles.length];
            System.arraycopy(digitTitles, 0, clone.digitTitles, 0, digitTitles.length);
        }
        clone.backgroundColor = backgroundColor;
        clone.canInputSpace = canInputSpace;
        clone.switchReorder = switchReorder;
        return clone;
    }
}
