package com.android.jalvirex.framework.speed;

/**
 * Per-address success callback from a probe thread.
 */
interface IOnHttpSpeedThreadResponse {
    /**
     * Скорость реагирует на успешный адрес
     * @param successAddress соответствующий адрес
     */
    void onSpeedResponse(String successAddress);
}
