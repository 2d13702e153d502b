/*
 * Stores one key's position, size, colours, border, shadow, fonts and bubble settings in mutable
 * fields, mostly exposed through final getters and setters. Only the constructor, applyFontName,
 * applyLabelFontName and setShadowOffset do more than assign a value: the constructor starts both
 * typefaces at Typeface.DEFAULT and the theme at Theme.THEME_DEFAULT, and the other three filter
 * or derive what they store. The constructor is package-private, so instances can only be created
 * from code in this package, such as the AnimationStyle and KeyButtonStyle subclasses. No setter
 * checks a range, so negative sizes or unknown ids are kept as given.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import android.graphics.Typeface;

public class BaseStyle {

    /**
     * Two entries by default. setShadowOffset replaces the array reference itself, so later changes
     * to the caller's array show through getShadowOffset.
     */
    private double[] shadowOffset = { 0 , 0};

    /**
     * Starts at -1, which is never a valid array index; setSelectedIndex stores any int without
     * checking it.
     */
    private int selectedIndex=-1;

    private double top;

    private double height;

    private int pressedBackgroundColor;

    private double width;

    private double cornerRadius;

    /**
     * Null until setDescription runs; the setter and getter hand over the same array reference
     * without copying it.
     */
    private String[] description;

    private int theme;

    /**
     * Write-only in this class: row and column have setters but no getters here.
     */
    private int row;

    private Typeface typeface;

    /**
     * Set only by the constructor and applyLabelFontName; there is no plain setter for it.
     */
    private Typeface labelTypeface;

    private int keyType;

    private double left;

    private int column;

    private int normalBackgroundColor;

    private int normalTextColor;

    private double fontSize;

    private int pressedTextColor;

    private int borderColor;

    private double borderWidth;

    private int shadowColor;

    private int bubbleType;

    private double bubbleFontSize;

    private double bubblePaddingTop;

    private double bubblePaddingLeft;

    BaseStyle() {
        // Both typefaces start non-null, so the getters return a usable font before any font name
        // is applied.
        typeface = labelTypeface = Typeface.DEFAULT;
        theme = Theme.THEME_DEFAULT;
    }

    public final void setLeft(double left) {
        this.left = left;
    }

    public final void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Splits the name on '-' and asks Typeface.create for it, bold when the second part is "bold".
     * If a font comes back and there are exactly two parts, typeface becomes DEFAULT_BOLD or
     * DEFAULT depending on that second part, not the created font. Example: "serif-bold" splits
     * into ["serif", "bold"], so typeface becomes Typeface.DEFAULT_BOLD; "serif" has one part and
     * leaves typeface unchanged, as does a null name.
     */
    public final void applyFontName(String familyName) {
        if (familyName != null) {
            String[] names = familyName.split("-");
            Typeface font = Typeface.create(familyName, names.length > 1 && names[1].equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
            // Exactly two parts are needed: "sans-bold-italic" has three, so typeface stays as it
            // was even though a bold font was requested.
            if (font != null && names.length == 2) {
                if (names[1].equals("bold")) {
                    typeface = Typeface.DEFAULT_BOLD;
                } else {
                    typeface = Typeface.DEFAULT;
                }
            }
        }
    }

    public final void setShadowOffset(double[] shadowOffset) {
        // A null argument is ignored, so the previous shadowOffset stays in place and getShadowOffset
        // never returns null.
        if (shadowOffset == null) return;
        this.shadowOffset = shadowOffset;
    }

    public final void setDescription(String[] description) {
        this.description = description;
    }

    public final String[] getDescription() {
        return description;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setTop(double top) {
        this.top = top;
    }

    public final void setRow(int row) {
        this.row = row;
    }

    // The label typeface becomes the created font; it is kept when creation fails.
    public final void applyLabelFontName(String familyName) {
        final Typeface tf = Typeface.create(familyName, Typeface.NORMAL);
        if (tf != null) {
            this.labelTypeface = tf;
        }
    }

    public final int getKeyType() {
        return keyType;
    }

    public final void setWidth(double width) {
        this.width = width;
    }

    public final void setColumn(int column) {
        this.column = column;
    }

    public final double getLeft() {
        return left;
    }

    public final void setHeight(double height) {
        this.height = height;
    }

    public final void setNormalBackgroundColor(int normalBackgroundColor) {
        this.normalBackgroundColor = normalBackgroundColor;
    }

    public final double getTop() {
        return top;
    }

    public final void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public final void setPressedBackgroundColor(int pressedBackgroundColor) {
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public final double getWidth() {
        return width;
    }

    public final void setCornerRadius(double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public final void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    public final double getHeight() {
        return height;
    }

    public final void setBorderWidth(double borderWidth) {
        this.borderWidth = borderWidth;
    }

    public final void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }

    public final int getNormalBackgroundColor() {
        return normalBackgroundColor;
    }

    public final void setBubbleFontSize(double bubbleFontSize) {
        this.bubbleFontSize = bubbleFontSize;
    }

    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public final int getPressedBackgroundColor() {
        return pressedBackgroundColor;
    }

    public final void setBubblePaddingTop(double bubblePaddingTop) {
        this.bubblePaddingTop = bubblePaddingTop;
    }

    public final void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public final int getNormalTextColor() {
        return normalTextColor;
    }

    public final void setBubblePaddingLeft(double bubblePaddingLeft) {
        this.bubblePaddingLeft = bubblePaddingLeft;
    }

    public final void setBubbleType(int bubbleType) {
        this.bubbleType = bubbleType;
    }

    public final int getPressedTextColor() {
        return pressedTextColor;
    }

    /**
     * Accepts any int; nothing limits it to THEME_DEFAULT or THEME_ALTERNATE.
     */
    public final void setTheme(int theme) {
        this.theme = theme;
    }

    public final double getFontSize() {
        return fontSize;
    }

    /**
     * Can be null only after setTypeface(null); applyFontName only ever stores DEFAULT or
     * DEFAULT_BOLD.
     */
    public final Typeface getTypeface() {
        return typeface;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final double getCornerRadius() {
        return cornerRadius;
    }

    public final double getBorderWidth() {
        return borderWidth;
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this style's offset.
     */
    public final double[] getShadowOffset() {
        return shadowOffset;
    }

    public final int getBubbleType() {
        return bubbleType;
    }

    public final double getBubbleFontSize() {
        return bubbleFontSize;
    }

    /**
     * Never null: the constructor sets DEFAULT and applyLabelFontName only stores a non-null
     * result.
     */
    public final Typeface getLabelTypeface() {
        return labelTypeface;
    }

    public final double getBubblePaddingTop() {
        return bubblePaddingTop;
    }

    public final double getBubblePaddingLeft() {
        return bubblePaddingLeft;
    }

    public final int getTheme() {
        return theme;
    }
}
