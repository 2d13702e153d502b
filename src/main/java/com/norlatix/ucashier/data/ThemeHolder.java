/*
 * Keeps one ThemeConfig in a static field shared across the process. getTheme returns null until
 * setTheme runs, and again after clear.
 */
package com.norlatix.ucashier.data;

/**
 * 全局保存当前使用的主题配置
 */
public final class ThemeHolder {

    private static ThemeConfig theme;

    private ThemeHolder() {
    }

    public static void setTheme(ThemeConfig theme) {
        ThemeHolder.theme = theme;
    }

    public static void clear() {
        theme = null;
    }

    public static ThemeConfig getTheme() {
        return theme;
    }
}
