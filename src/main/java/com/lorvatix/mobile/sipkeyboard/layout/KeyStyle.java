/*
 * Holds a key's visual style parsed from JSON: text and background colours for the normal and
 * pressed states, font, corner, shadow, border, bubble and image settings. KeyboardLayout builds
 * two default styles and gives each listed cell a clone overlaid with its own JSON, and each JSON
 * key overrides only its own field. scaleForScreen converts dp lengths once, guarded by the scaled
 * flag, but multiplies font sizes on every call. clone copies the arrays, so copies can be scaled
 * independently.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorvatix.mobile.sipedit.EditUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KeyStyle extends LayoutParser implements Cloneable {

    private int normalTextColor;

    private int pressedTextColor;


    private int normalBackgroundColor;

    private int pressedBackgroundColor;

    private String fontName;

    private double fontSize;

    private double cornerRadius;

    private int shadowColor;

    /**
     * element 0 is offset width, element 1 is offset height
     * */
    private double[] shadowOffset;

    private String title;

    private double borderWidth;

    private int borderColor;

    private String bubbleFontName;

    private double bubbleFontSize;

    /**
     * Stays centred when the JSON omits bubbleType. An unrecognised name in the JSON becomes LEFT
     * through Alignment.parseAlignment.
     */
    private int bubbleType = Alignment.CENTER;

    private double bubblePaddingTop;

    private double bubblePaddingLeft;

    /**
     * element 0 is normal image, element 1 is pressed image
     * */
    private String[] image;

    /**
     * Set by the first scaleForScreen so dp lengths are converted only once per object. clone
     * copies it, so a clone of a scaled style is not converted again.
     */
    private boolean scaled = false;

    KeyStyle(JSONObject json) {
        loadFromJson(json);
    }

    public final int getNormalTextColor() {
        return normalTextColor;
    }

    /**
     * Corner radius, shadow offset and border width pass through EditUtils.dpToPx only on the
     * first call. Font sizes are multiplied on every call: fontSize 16 scaled by 1.5 twice becomes
     * 36. heightScale comes from KeyboardLayout as the ratio of target height to layout height.
     */
    public final void scaleForScreen(Context context, double heightScale) {
        if (!scaled) {
            cornerRadius = EditUtils.dpToPx(context, cornerRadius);
            // shadowOffset stays null unless the JSON gave a two-part value, so conversion is
            // skipped for it.
            if (shadowOffset != null && shadowOffset.length == 2) {
                shadowOffset[0] = EditUtils.dpToPx(context, shadowOffset[0]);
                shadowOffset[1] = EditUtils.dpToPx(context, shadowOffset[1]);
            }

            borderWidth = EditUtils.dpToPx(context, borderWidth);
            scaled = true;
        }

        bubbleFontSize *= heightScale;
        fontSize *= heightScale;
    }

    public final void loadFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // Colours come as two-element arrays, normal first then pressed. Any other length leaves
        // both colours unchanged, and parseColor turns strings shorter than seven characters into
        // -1.
        JSONArray array = json.optJSONArray("color");
        if (array != null && array.length() == 2) {
            String normalTextColor = array.optString(0);
            String pressedTextColor = array.optString(1);
            this.normalTextColor = parseColor(normalTextColor);
            this.pressedTextColor = parseColor(pressedTextColor);
        }

        array = json.optJSONArray("backgroundColor");
        if (array != null && array.length() == 2) {
            String normalBackgColor = array.optString(0);
            String pressedBackgColor = array.optString(1);
            normalBackgroundColor = parseColor(normalBackgColor);
            pressedBackgroundColor = parseColor(pressedBackgColor);
        }

        if (json.has("fontName")) {
            fontName = json.optString("fontName");
        }

        if (json.has("fontSize")) {
            fontSize = json.optDouble("fontSize");
        }

        if (json.has("cornerRadius")) {
            cornerRadius = json.optDouble("cornerRadius");
        }

        if (json.has("shadowColor")) {
            shadowColor = parseColor(json.optString("shadowColor"));
        }

        // shadowOffset is written as a string "x,y", for example "1.5,2" becomes {1.5, 2.0}. A
        // missing key gives optString's empty result, which splits into one part and leaves the
        // field unchanged. A part that is not a number makes Double.valueOf throw
        // NumberFormatException out of loadFromJson.
        String offset = json.optString("shadowOffset");
        if (offset != null) {
            String[] off = offset.split(",");
            if (off.length == 2) {
                shadowOffset = new double[2];
                shadowOffset[0] = Double.valueOf(off[0]);
                shadowOffset[1] = Double.valueOf(off[1]);
            }
        }

        if (json.has("title")) {
            title = json.optString("title");
        }

        if (json.has("borderWidth")) {
            borderWidth = json.optDouble("borderWidth");
        }

        if (json.has("borderColor")) {
            borderColor = parseColor(json.optString("borderColor"));
        }

        if (json.has("bubbleFontName")) {
            bubbleFontName = json.optString("bubbleFontName");
        }

        if (json.has("bubbleFontSize")) {
            bubbleFontSize = json.optDouble("bubbleFontSize");
        }

        if (json.has("bubbleType")) {
            String bubbleType = json.optString("bubbleType");
            this.bubbleType = Alignment.parseAlignment(bubbleType);
        }

        if (json.has("bubblePaddingTop")) {
            bubblePaddingTop = json.optDouble("bubblePaddingTop");
        }

        if (json.has("bubblePaddingLeft")) {
            bubblePaddingLeft = json.optDouble("bubblePaddingLeft");
        }

        // image is a pair, normal image first and pressed image second; any other length leaves
        // the previous pair.
        array = json.optJSONArray("image");
        if (array != null && array.length() == 2) {
            image = new String[2];
            image[0] = array.optString(0);
            image[1] = array.optString(1);
        }
    }

    public final int getPressedTextColor() {
        return pressedTextColor;
    }

    public final int getNormalBackgroundColor() {
        return normalBackgroundColor;
    }

    public final int getPressedBackgroundColor() {
        return pressedBackgroundColor;
    }

    public final String getFontName() {
        return fontName;
    }

    public final double getFontSize() {
        return fontSize;
    }

    public final double getCornerRadius() {
        return cornerRadius;
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    public final double[] getShadowOffset() {
        return shadowOffset;
    }

    public final String getTitle() {
        return title;
    }

    public final double getBorderWidth() {
        return borderWidth;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final String getBubbleFontName() {
        return bubbleFontName;
    }

    public final double getBubbleFontSize() {
        return bubbleFontSize;
    }

    public final int getBubbleType() {
        return bubbleType;
    }

    public final double getBubblePaddingTop() {
        return bubblePaddingTop;
    }

    public final double getBubblePaddingLeft() {
        return bubblePaddingLeft;
    }

    public final String[] getImage() {
        return image;
    }

    @NonNull
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // super.clone copies the scalar fields and the scaled flag. The arrays are copied because
        // scaleForScreen writes into shadowOffset in place, and a shared array would be converted
        // once per sharing style.
        KeyStyle clone = (KeyStyle) super.clone();
        clone.normalTextColor = normalTextColor;
        clone.pressedTextColor = pressedTextColor;
        clone.normalBackgroundColor = normalBackgroundColor;
        clone.pressedBackgroundColor = pressedBackgroundColor;
        clone.fontName = fontName;
        clone.fontSize = fontSize;
        clone.cornerRadius = cornerRadius;
        clone.shadowColor = shadowColor;
        if (shadowOffset != null) {
            clone.shadowOffset = shadowOffset.clone();
        }
        clone.title = title;
        clone.borderWidth = borderWidth;
        clone.borderColor = borderColor;
        clone.bubbleFontName = bubbleFontName;
        clone.bubbleFontSize = bubbleFontSize;
        clone.bubbleType = bubbleType;
        clone.bubblePaddingTop = bubblePaddingTop;
        clone.bubblePaddingLeft = bubblePaddingLeft;

        if (image != null) {
            clone.image = new String[image.length];
            System.arraycopy(image, 0, clone.image, 0, image.length);
        }
        return clone;
    }

}
