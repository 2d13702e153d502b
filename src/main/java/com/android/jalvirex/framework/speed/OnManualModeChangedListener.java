package com.android.jalvirex.framework.speed;

/**
 * Reports a manual switch of room address.
 */
public interface OnManualModeChangedListener {
    /**
     * @param roomAddress соответствующий адрес
     * @param isPrimary   Является ли адрес главным адресом хоста
     */
    void onMode(String roomAddress, boolean isPrimary);
}
