/*
 * Defines the two theme ids; every BaseStyle starts at THEME_DEFAULT.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

public final class Theme {

    public static final int THEME_DEFAULT = 1;

    public static final int THEME_ALTERNATE = 2;

    private static final int[] VALUES = {THEME_DEFAULT, THEME_ALTERNATE};

    protected Theme() {
    }

}
