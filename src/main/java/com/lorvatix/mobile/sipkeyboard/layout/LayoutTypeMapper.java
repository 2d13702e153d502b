package com.lorvatix.mobile.sipkeyboard.layout;

/**
 * Turns a LayoutTypes page type into its page code (1 letter .. 6 custom); 0 for an unknown type.
 */
final class LayoutTypeMapper {

    private LayoutTypeMapper() {
    }

    static int toCode(int layoutType) {
        if (layoutType < 1 || layoutType > StyleOrdinalMap.ordinalMap.length) {
            return 0;
        }
        return StyleOrdinalMap.ordinalMap[layoutType - 1];
    }
}
