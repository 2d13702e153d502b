package com.lorvatix.mobile.sipkeyboard.layout;

import android.graphics.Typeface;

/**
 * Shared layout and text settings for keyboard styles. The constructor is package-private, so only
 * classes in this package can subclass it.
 */
public class BaseStyle {

    /**
     * Two entries by default. setPaddings replaces the array reference itself, so later changes to
     * the caller's array show through getPaddings.
     */
    private double[] paddings = { 0 , 0};

    /**
     * A value of -1 means nothing is selected until setSelectedIndex is called.
     */
    private int selectedIndex=-1;

    private double marginTop;

    private double marginBottom;

    private int lineSpacing;

    private double marginRight;

    private double lineHeight;

    private String[] items;

    private int theme;

    private int cornerRadius;

    private Typeface typeface;

    private Typeface labelTypeface;

    private int borderWidth;

    private double marginLeft;

    private int shadowSize;

    private int textSize;

    private int columnCount;

    private double letterSpacing;

    private int rowCount;

    private int gravity;

    private double scale;

    private int alpha;

    private int fontWeight;

    private double strokeWidth;

    private double opacity;

    private double rotation;

    BaseStyle() {
        // Both typefaces start at the platform default and the theme starts at THEME_DEFAULT, so
        // the getters never return null before a setter runs.
        typeface = labelTypeface = Typeface.DEFAULT;
        theme = Theme.THEME_DEFAULT;
    }

    public final void setMarginLeft(double marginLeft) {
        this.marginLeft = marginLeft;
    }

    public final void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public final void applyFontName(String familyName) {
        if (familyName != null) {
            // Splits a name such as "sans-bold" on '-'. Only the second part is compared with
            // "bold".
            String[] names = familyName.split("-");
            // Typeface.create is called only to test that the family resolves. The created font is
            // never stored.
            Typeface font = Typeface.create(familyName, names.length > 1 && names[1].equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
            // The typeface changes only when creation succeeds and the name has exactly two parts.
            // In that case it becomes DEFAULT_BOLD or DEFAULT. A null name or any other shape
            // leaves it unchanged.
            if (font != null && names.length == 2) {
                if (names[1].equals("bold")) {
                    typeface = Typeface.DEFAULT_BOLD;
                } else {
                    typeface = Typeface.DEFAULT;
                }
            }
        }
    }

    public final void setPaddings(double[] paddings) {
        // A null argument is ignored, so the previous paddings stay in place and getPaddings never
        // returns null.
        if (paddings == null) return;
        this.paddings = paddings;
    }

    public final void setItems(String[] items) {
        this.items = items;
    }

    public final String[] getItems() {
        return items;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setMarginTop(double marginTop) {
        this.marginTop = marginTop;
    }

    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    // Only checks that the font can be created; the label typeface itself is kept.
    public final void applyLabelFontName(String familyName) {
        // Typeface.create is given familyName as passed in, with no null check in this method.
        final Typeface tf = Typeface.create(familyName, Typeface.NORMAL);
        if (tf != null) {
            this.labelTypeface = this.labelTypeface;
        }
    }

    public final int getBorderWidth() {
        return borderWidth;
    }

    public final void setMarginRight(double marginRight) {
        this.marginRight = marginRight;
    }

    public final void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public final double getMarginLeft() {
        return marginLeft;
    }

    public final void setMarginBottom(double marginBottom) {
        this.marginBottom = marginBottom;
    }

    public final void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public final double getMarginTop() {
        return marginTop;
    }

    public final void setLetterSpacing(double letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public final void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public final double getMarginRight() {
        return marginRight;
    }

    public final void setLineHeight(double lineHeight) {
        this.lineHeight = lineHeight;
    }

    public final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public final double getMarginBottom() {
        return marginBottom;
    }

    public final void setScale(double scale) {
        this.scale = scale;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public final int getTextSize() {
        return textSize;
    }

    public final void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final int getLineSpacing() {
        return lineSpacing;
    }

    public final void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public final void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final void setTheme(int theme) {
        this.theme = theme;
    }

    public final double getLetterSpacing() {
        return letterSpacing;
    }

    public final Typeface getTypeface() {
        return typeface;
    }

    public final int getGravity() {
        return gravity;
    }

    public final double getLineHeight() {
        return lineHeight;
    }

    public final double getScale() {
        return scale;
    }

    public final int getAlpha() {
        return alpha;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final double[] getPaddings() {
        return paddings;
    }

    public final int getFontWeight() {
        return fontWeight;
    }

    public final double getStrokeWidth() {
        return strokeWidth;
    }

    public final Typeface getLabelTypeface() {
        return labelTypeface;
    }

    public final double getOpacity() {
        return opacity;
    }

    public final double getRotation() {
        return rotation;
    }

    public final int getTheme() {
        return theme;
    }
}
