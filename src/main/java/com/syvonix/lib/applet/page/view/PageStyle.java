package com.syvonix.lib.applet.page.view;

/** The navigation bar colours a page set at run time: its title text colour and its background. */
public class PageStyle {

    /**
     * Both setters only change the stored value; nothing here redraws the bar, so a caller applies
     * the colours itself.
     */
    private int textColor;
    private int backgroundColor;

    public PageStyle(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
